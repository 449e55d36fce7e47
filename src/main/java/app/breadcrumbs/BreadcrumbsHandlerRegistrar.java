/*
 * Answers every handler registration by logging a fixed failure message; the handler passed in is
 * not stored.
 */
package app.breadcrumbs;

import logging.Logger;

public class BreadcrumbsHandlerRegistrar implements BreadcrumbSource {
    @Override
    public void handle(BreadcrumbHandler breadcrumb) {
        Logger.getLogger().log("Could not register handler for breadcrumbs events.");
    }
}
