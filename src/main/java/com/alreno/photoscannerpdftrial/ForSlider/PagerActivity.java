/*
 * Shows the pages of one scanned document in a swipeable pager and offers page actions: rename,
 * delete, restore original, edit, OCR, share, import, and adding pages through the camera. The
 * page list lives in the static DocumentStore.pages, and its indexes must match the pager
 * positions and the three-digit file names on disk. Most page actions first run the current
 * PagerView's waitLoadHQbmp task and then act in its completion listener, so they only start once
 * the high-quality bitmap is ready. onCreate reads the page and document ids from the intent and
 * then calls onCreateInit, which builds the layout, pager and listeners. A rename runs
 * onCreateInit again, and the static pager, pagerAdapter, shareView and THIS fields let other
 * classes reach the live screen.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import billing.core.BillingManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alreno.photoscannerpdftrial.Archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.Archive.ArchiveManager;
import com.alreno.photoscannerpdftrial.CustomActivities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentActivity;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.ForShareDocuments.ShareDocumentActivityNew;
import com.alreno.photoscannerpdftrial.ForShareDocuments.ShareView;
import com.alreno.photoscannerpdftrial.ForStartScreen.AdManager;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.AlrenoCamera.MeteringRectSender;
import com.alreno.photoscannerpdftrial.ImageItem;
import com.alreno.photoscannerpdftrial.OCRmanaging.MultyPageOCRActivity;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRCropActivity;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppPaths;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.UI.CustomMenu;
import com.alreno.photoscannerpdftrial.Utils.BackgroundTaskRunner;
import com.alreno.photoscannerpdftrial.Utils.BitmapStore;
import com.alreno.photoscannerpdftrial.Utils.MenuTinter;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;
import com.alreno.photoscannerpdftrial.Utils.UriPathResolver;
import com.alreno.photoscannerpdftrial.Utils.listeners.EventListener;
import com.alreno.photoscannerpdftrial.Utils.listeners.FinishListener;
import com.alreno.photoscannerpdftrial.imaging.BitmapDecodeConfig;
import com.alreno.photoscannerpdftrial.imaging.TextFileReader;

import java.io.File;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

/**
 * Screen that shows one document's pages in a pager and hosts every page action; it extends
 * ActivityForPurchases, so billing helpers such as startSubscription come from the parent.
 */
public class PagerActivity extends ActivityForPurchases {


    /**
     * Intent extra key holding the zero-based page index to show first. startActivityFromIntent
     * and start_camera_activity write it, and onCreate reads it, defaulting to -1.
     */
    public static final String SELECTED_ID = "SELECTED_ID";
    /**
     * Static reference to the most recently created instance, set in onCreate.
     * loadImageFromGallery uses it as the Intent context, and showRateUsDialog checks it before
     * showing.
     */
    public static Activity THIS;
    public TextView documentDate,
                    documentName;

    /**
     * Overwritten from AppPaths.currentDocName in every onCreateInit. It is passed as the starting
     * text of the rename dialog and used as the share name.
     */
    public static  String currentDocumentName = "New Doc";
    /**
     * Request codes for the import launches. onActivityResult only acts on
     * IMPORT_GALLERY_REQUEST_CODE; the PDF and JPG browser launches finish this activity right
     * after starting.
     */
    private static final int
            IMPORT_PDF_REQUEST_CODE = 1,
            IMPORT_JPG_REQUEST_CODE = 2,
            IMPORT_GALLERY_REQUEST_CODE = 3;
    /**
     * Left and right padding of the pager in pixels. adjustPagerPaddings computes it from measured
     * sizes, and adjustPagerPaddingsOnChange reapplies the stored value without measuring.
     */
    public int pagerPadding = 0;
    /**
     * selected_image_id is the pager position to restore. doc_id indexes ArchiveManager.documents
     * and is -1 when the intent does not carry it.
     */
    int selected_image_id,
            doc_id;
    /**
     * cameAfterRename makes onCreateInit reuse the stored padding instead of remeasuring.
     * loadFromGalleryFlag stops onResume from reloading the HQ image once a gallery import has
     * been picked; onCreate resets both flags.
     */
    public boolean cameAfterRename = false,
    loadFromGalleryFlag = false;
    /**
     * Counter text in the form "current/total", with the current page counted from 1.
     */
    public static TextView pagerPageNumber;
    /**
     * Slide-up animation for the share sheet; the hide animation below makes the sheet invisible
     * when it ends.
     */
    public Animation shareViewAnimationUpView;
    public Animation shareViewAnimationHideView;
    /**
     * Overlay shown behind the more-actions menu. Taps on it close the menu, and it is hidden
     * again after most menu actions and dialogs.
     */
    public RelativeLayout touchInterceptor;
    public BcgButtonView shareButton,
            addButton;
    /**
     * Static so that PagerStateAdapter, PagerView and other classes can reach the live pager; each
     * onCreateInit replaces it.
     */
    public static CustomViewPager pager;
    public static PagerAdapter pagerAdapter;
    public static ShareView shareView;

    /**
     * Star rating chosen in the rate dialog, from 1 to 5; 0 means no star has been picked yet.
     */
    public int numberOfStars = 0;
    CustomMenu more_menu_layout;

    private FirebaseAnalytics mFirebaseAnalytics;
    public BillingManager mBillingManager;
    private FinishListener finish_package_init;

    /**
     * All three ad listeners (personal, non-personal, worldwide) run the same showAdsForExit.
     */
    public static EventListener personal_eu_listener = new EventListener() {
        @Override
        public void event() {
            showAdsForExit();
        }
    };
    public static EventListener nonpersonal_eu_listener = new EventListener() {
        @Override
        public void event() {
            showAdsForExit();
        }
    };
    public static EventListener world_ads_listener = new EventListener() {
        @Override
        public void event() {
            showAdsForExit();
        }
    };

    /**
     * Waits for the current page's HQ bitmap, then opens the share screen with every page index.
     * For example, three pages send ids {0, 1, 2}.
     */
    private void all_pages_share() {
        PagerView currentView = PagerStateAdapter.get(pager.getCurrentItem());
        currentView.setOnFinishLoadHQbmpListener(new PagerView.OnFinishLoadHQbmp() {
            @Override
            public void onFinish(PagerView view, PagerView.FinishCode code) {
                Intent intent = new Intent(PagerActivity.this, ShareDocumentActivityNew.class);
                final int pages_count = PagerActivity.pagerAdapter.getCount();
                int[] ids = new int[pages_count];

                // Builds the ids as plain positions 0..count-1, which relies on page indexes being
                // kept contiguous, as deletePage does.
                for (int i = 0; i < pages_count; i++)
                    ids[i] = i;

                intent.putExtra("page ids", ids);
                intent.putExtra("came for", ShareDocumentActivityNew.ShareSource.PAGER_ALL_IMAGES);
                startActivity(intent);
            }
        });
        // waitLoadHQbmp is an inner class of PagerView, so it is created through the view
        // instance. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queuing
        // on the serial default.
        currentView.new waitLoadHQbmp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Close this activity button realisation
     **/
    private void camera_btn_implementation() {
        // The finish is deferred until the current page's HQ load completes, so the view is not
        // torn down while it is still loading.
        PagerView currentView = PagerStateAdapter.get(pager.getCurrentItem());
        currentView.setOnFinishLoadHQbmpListener(new PagerView.OnFinishLoadHQbmp() {
            @Override
            public void onFinish(PagerView view, PagerView.FinishCode code) {
                finish();
            }
        });
        currentView.new waitLoadHQbmp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void check_ocr_btn_state() {
        // Does nothing unless both the pager and the fragment registry exist, because it can be
        // reached from onResume.
        if (pager != null)
            if (PagerStateAdapter.registeredFragments != null) {
                AppPaths.getOcrFileName(pager.getCurrentItem());
                PagerStateAdapter.get(pager.getCurrentItem());
            }
    }

    /*
     * deleting current page
     */
    private void deletePage(final int position) {
        // Asks for confirmation before deleting and shows the page number counted from 1; for
        // example, position 2 reads "#3 ?".
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        builder.setMessage(getBaseContext().getString(R.string.messageIsYouLikeDeletePage) + " #" + (position + 1) + " ?");

        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id1) {
                // Deletes the three files that belong to the page: the full image, its thumbnail,
                // and the original copy in originalsDir named by the zero-padded index (position 4
                // gives "004.jpg").
                File fdelete;
                try {

                    String filepath = DocumentStore.pages.get(position).getPath();
                    fdelete = new File(filepath);
                    fdelete.delete();

                    String filepathLOW = DocumentStore.pages.get(position).getThumbnailPath();
                    fdelete = new File(filepathLOW);
                    fdelete.delete();

                    String filepathcropped = String.format(AppPaths.originalsDir + "%03d.jpg", position);
                    fdelete = new File(filepathcropped);
                    fdelete.delete();

                    // Removing the entry moves every later page down one index, so their files and
                    // ids must be renumbered to match.
                    DocumentStore.pages.remove(position);

                    // Each page k now sits at index k but its files still carry the old number
                    // k+1. For example, after deleting page 1 of 4, 002.jpg becomes 001.jpg and
                    // th003.jpg becomes th002.jpg. The old File objects are built before setPath,
                    // so the rename still uses the old names.
                    for (int k = position; k < DocumentStore.pages.size(); k++) {
                        String filepath_k = DocumentStore.pages.get(k).getPath();
                        File file_k = new File(filepath_k);
                        String filepath_k_new = String.format(AppPaths.documentDir + "%03d.jpg", k);
                        File file_k_new = new File(filepath_k_new);
                        DocumentStore.pages.get(k).setPath(String.format(AppPaths.documentDir + "%03d.jpg", k));
                        file_k.renameTo(file_k_new);

                        String filepathLOW_k = DocumentStore.pages.get(k).getThumbnailPath();
                        File fileLOW_k = new File(filepathLOW_k);
                        String filepathLOW_k_new = String.format(AppPaths.documentDir + "th%03d.jpg", k);
                        File fileLOW_k_new = new File(filepathLOW_k_new);
                        DocumentStore.pages.get(k).setThumbnailPath(String.format(AppPaths.documentDir + "th%03d.jpg", k));
                        fileLOW_k.renameTo(fileLOW_k_new);

                        // Keeps each item's id equal to its list index, which the sharing and
                        // editing code use as the page position.
                        DocumentStore.pages.get(k).setId(k);
                    }

                    // Originals are not tracked in the page list, so their old names are derived
                    // as k+1 and shifted down the same way as the working images.
                    for (int k = position; k < DocumentStore.pages.size(); k++) {
                        String filepath_k = String.format(AppPaths.originalsDir + "%03d.jpg", k + 1);
                        File file_k = new File(filepath_k);
                        String filepath_k_new = String.format(AppPaths.originalsDir + "%03d.jpg", k);
                        File file_k_new = new File(filepath_k_new);
                        file_k.renameTo(file_k_new);
                    }

                    // The adapter and the store are updated only after the files have been
                    // renamed, so the pages rebuilt from them find files under the new names.
                    pagerAdapter.deletePage(position);

                    DocumentStore.refresh();

                    // Reapplies the stored padding. It drops to zero when only one page remains
                    // and re-selects selected_image_id.
                    adjustPagerPaddingsOnChange();
                    // Removing the last page deletes the whole archived document at doc_id and
                    // leaves for the archive list, because there is nothing left to show.
                    if (pagerAdapter.getCount() == 0) {
                        // delete instance
                        ArchiveManager.deleteDocument(ArchiveManager.documents.get(doc_id).getPath());
                        returnToArchive();
                    } else {
                        update_page_number_tv();
                        pagerAdapter.notifyDataSetChanged();
                        touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
                    }

                } catch (NumberFormatException e) {
                    System.out.println("Could not parse " + e);
                }
            }
        });
        // Cancel only clears the overlay that the menu left visible.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
            }
        });
        Dialog dialog = builder.create();
        // Not cancelable, so the user must press one of the two buttons and the overlay is always
        // cleared by one of their handlers.
        dialog.setCancelable(false);
        // A transparent window background lets only the themed dialog content show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Open PhotoEditorActivity implementation
     **/
    private void edit_btn_implementation() {
        // Opens the photo editor for the current index once the HQ bitmap is ready. The receiving
        // side must read the extra key exactly as spelled here.
        PagerView currentView = PagerStateAdapter.get(pager.getCurrentItem());
        currentView.setOnFinishLoadHQbmpListener(new PagerView.OnFinishLoadHQbmp() {
            @Override
            public void onFinish(PagerView view, PagerView.FinishCode code) {
                Intent intent = new Intent(PagerActivity.this, PhotoEditorActivity.class);
                intent.putExtra("slected id photo editor", pager.getCurrentItem());
                AppData.log("id for edit", Integer.toString(pager.getCurrentItem()));
                intent.putExtra("came from", PagerActivity.class.getSimpleName());
                // onActivityResult handles the return from the editor by checking
                // PhotoEditorActivity.isChangedImage, not this request code.
                startActivityForResult(intent, 1);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        currentView.new waitLoadHQbmp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the saved OCR text for the given page from its text file and opens the text editor
     * with that page's id. It passes the same extras as the first OCR button listener in
     * onCreateInit.
     */
    private void edit_ocr_btn_impl(int id_of_ocr_text) {
        Intent intent = new Intent(this, EditOCRTextActivity.class);
        intent.putExtra("ocr text", TextFileReader.read(AppPaths.getOcrTextPath(id_of_ocr_text)));
        intent.putExtra("ocr text id", id_of_ocr_text);
        intent.putExtra("came from", PagerActivity.class.getSimpleName());
        startActivity(intent);
    }

    private void gallery_btn_implementation() {
        // Runs the HQ load for the current page with a completion listener that takes no action.
        PagerView currentView = PagerStateAdapter.get(pager.getCurrentItem());
        currentView.setOnFinishLoadHQbmpListener(new PagerView.OnFinishLoadHQbmp() {
            @Override
            public void onFinish(PagerView view, PagerView.FinishCode code) {
            }
        });
        currentView.new waitLoadHQbmp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Closes the billing form dialog if it is showing, checking each level for null first.
     */
    private void hideBillingForm() {
        if (mBillingManager != null) {
            if (mBillingManager.billingForm != null) {
                if (mBillingManager.billingForm.dialog != null) {
                    if (mBillingManager.billingForm.dialog.isShowing()) {
                        // Swaps in an empty dismiss listener before dismissing, because a dialog
                        // keeps only one dismiss listener. This stops whatever listener the form
                        // had set from running when the form is closed after a purchase.
                        mBillingManager.billingForm.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        mBillingManager.billingForm.dialog.dismiss();
                    }
                }
            }
        }


    }

    /**
     * Static, so any activity can call it.
     */
    public static void hideKeyboard(Activity ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        View view = ctx.getCurrentFocus();
        if (view == null) {
            view = new View(ctx);
        }
        // Flags 0 asks for the keyboard to be hidden without conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Closes this screen without opening another one.
     */
    private void home_btn_implementation() {
        finish();
    }


    /** Image loading from Gallery zone **/

    private void loadGalleryActivity() {
        // Opens the system image picker on external media; the chosen image comes back to
        // onActivityResult under IMPORT_GALLERY_REQUEST_CODE.
        Intent intent_open = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent_open, IMPORT_GALLERY_REQUEST_CODE);
        // opening anim
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Resolves the picked uri to a file path and hands the decode to BackgroundTaskRunner along
     * with two callbacks.
     */
    private void loadImageFromGallery(final Uri uri) {
        AppPaths.currentImagePath = UriPathResolver.getPath(this, uri);
        BackgroundTaskRunner.loadBitmap(this,
                uri,
                new Runnable() {
                    @Override
                    public void run() {
                        // A null Dimensions.bmp means decoding failed; otherwise the display
                        // bitmap is prepared and contour checking starts with this screen recorded
                        // as the source.
                        if (Dimensions.bmp == null) {
                            ToastUtils.showError(PagerActivity.this);
                        } else {
                            Dimensions.createBitmapForDisplaying();

                            Intent intent = new Intent(THIS, CheckContourActivity.class);
                            intent.putExtra("came from", PagerActivity.class.getSimpleName());
                            startActivity(intent);

                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // Saves the decoded bitmap under the path AppPaths gives for index
                        // pages.size(), one past the last page. For example, a three-page document
                        // gets index 3, so the import is added at the end.
                        if (Dimensions.bmp != null) {
                            AppPaths.currentImagePath = AppPaths.getImagePath(DocumentStore.pages.size());

                            BitmapStore.save(Dimensions.bmp, AppPaths.currentImagePath);
                        }
                    }
                },
                null);

    }

    /**
     * Opens the share sheet for the current page only (shareAllPages false) once its HQ bitmap is
     * loaded.
     */
    private void one_page_share() {
        PagerView currentView = PagerStateAdapter.get(pager.getCurrentItem());
        currentView.setOnFinishLoadHQbmpListener(new PagerView.OnFinishLoadHQbmp() {
            @Override
            public void onFinish(PagerView view, PagerView.FinishCode code) {
                showShareView(false);
            }
        });
        currentView.new waitLoadHQbmp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the current page's edited image with its saved original, showing the loading dialog
     * while it works.
     */
    private void restoreOriginalImage() {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            int current_item_id;
            PagerView currentPagerView;
            ImageItem currentImageItem;

            boolean isHaveError=false;

            // Runs on the UI thread. It captures the current position before the background work,
            // so a swipe during the restore does not change which page is overwritten.
            @Override
            protected void onPreExecute() {
                showBeautifulBar();
                isHaveError=false;

                current_item_id = pager.getCurrentItem();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Decodes originalsDir "%03d.jpg" for the captured index, overwrites the page's
                // working file, and puts the new bitmap into both the item and the visible view.
                // Any exception marks the task as failed instead of crashing.
                try {
                    currentImageItem = DocumentStore.pages.get(current_item_id);
                    currentPagerView = PagerStateAdapter.get(current_item_id);


                    Dimensions.bmp = BitmapDecodeConfig.decode(String.format(AppPaths.originalsDir + "%03d.jpg", current_item_id));
                    BitmapStore.save(Dimensions.bmp, currentImageItem.getPath());
                    BitmapStore.setItemBitmap(Dimensions.bmp, currentImageItem);
                    currentPagerView.privateBMP = currentImageItem.getBitmap();
                    Dimensions.createBitmapForDisplaying();

                } catch (Exception e) {
                    e.printStackTrace();
                    isHaveError=true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Back on the UI thread, the loading dialog and overlay are always cleared,
                // whatever the outcome.
                hideBeautifulBar();
                touchInterceptor.setVisibility(View.INVISIBLE);
                if(isHaveError) {
                    ToastUtils.showWithDuration(PagerActivity.this, "Restore image Error !", Toast.LENGTH_LONG);
                    currentPagerView.invalidate();
                } else {
                    // initiated = false makes the view set itself up again, and isCurrentBMP =
                    // true lets it treat privateBMP, just replaced, as the bitmap to draw.
                    currentPagerView.initiated = false;
                    currentPagerView.isCurrentBMP = true;
                    currentPagerView.log_test_isCurrentBMP("(restoreOriginalImage)");

                    PagerStateAdapter.get(current_item_id).invalidate();

                    ToastUtils.showWithGravity(PagerActivity.this, PagerActivity.this.getString(R.string.image_restored), Gravity.CENTER);
                }
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Must run after the pager has been created in onCreateInit. The click handlers that use
     * more_menu_layout are only triggered later, so assigning it partway through this method is
     * enough.
     */
    private void setListeners() {
        // A tap on the document title closes an open more-actions menu; otherwise it opens the
        // rename dialog.
        findViewById(R.id.doc_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (more_menu_layout.is_showed()) {
                    more_menu_layout.toggle_visibility();
                    if (touchInterceptor.getVisibility() == RelativeLayout.VISIBLE)
                        touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
                } else {
                    showRenameProjectDialog(currentDocumentName);
                }
            }
        });

        // The button found under the ocr_btn id toggles the more-actions menu. Opening the menu
        // fades the overlay from 0 to 0.5 alpha over 100 ms; closing it hides the overlay at once.
        BcgButtonView btnClose = (BcgButtonView) this.findViewById(R.id.ocr_btn);
        btnClose.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                if (!more_menu_layout.is_showed()) {
                    more_menu_layout.toggle_visibility();
                    touchInterceptor.setVisibility(RelativeLayout.VISIBLE);
                    touchInterceptor.setAlpha(0.5f);
                    Animation animation = new AlphaAnimation(0, 0.5f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    touchInterceptor.startAnimation(animation);
                } else {
                    more_menu_layout.toggle_visibility();
                    touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
                }
            }
        });
        BcgButtonView btnCamera = (BcgButtonView) this.findViewById(R.id.send_to_cloud_btn);
        btnCamera.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
            }
        });


        // Uses scroll states rather than page selection to decide when to load high-quality
        // images, so loading starts only after the pager stops.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.e("pager", "page selected");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Looks up the view for the current item at the moment of each state change.
                PagerView pagerView = PagerStateAdapter.get(pager.getCurrentItem());
                switch (state) {
                    // Idle means the swipe has finished. The shared idle flag is set, the HQ image
                    // is loaded for the page now showing, and its per-swipe values are cleared.
                    case ViewPager.SCROLL_STATE_IDLE:
                        AppData.log(AppData.logTag, "SCROLL_STATE_IDLE");
                        int padL = pager.getPaddingLeft();
                        int padR = pager.getPaddingRight();

                        AppData.log(AppData.logTag, "Padding right = " + padR);
                        AppData.log(AppData.logTag, "Padding left = " + padL);
                        CustomViewPager.isIdle = true;
                        Log.e("adapter", "Page try " + pager.getCurrentItem());
                        final int currentPageId = pager.getCurrentItem();
                        pager.loadHQForSlider(currentPageId);
                        pagerView.clearValues();
                        pagerView.log_test_isCurrentBMP("(SCROLL_STATE_IDLE)");
                        break;
                    // While a page is being dragged, the flag is cleared so the view does not
                    // treat its bitmap as the current high-quality one.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        AppData.log(AppData.logTag, "SCROLL_STATE_DRAGGING");
                        CustomViewPager.isIdle = false;
                        pagerView.isCurrentBMP = false;
                        break;
                    // When ViewPager reports settling, getCurrentItem already returns the target
                    // page, so the stored index and the counter update before the motion ends.
                    case ViewPager.SCROLL_STATE_SETTLING:
                        selected_image_id = pager.getCurrentItem();
                        update_page_number_tv();
                        AppData.log(AppData.logTag, "SCROLL_STATE_SETTLING ");
                        pagerView.isCurrentBMP = false;

                        CustomViewPager.isIdle = false;
                        break;
                }
            }
        });

        more_menu_layout = (CustomMenu) findViewById(R.id.more_actions_slider_menu);

        touchInterceptor = (RelativeLayout) findViewById(R.id.touchInterceptor);

        // A tap on the dimmed overlay closes the menu and hides the overlay.
        touchInterceptor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (more_menu_layout.is_showed()) {
                    more_menu_layout.toggle_visibility();
                    touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
                }
            }
        });

        LinearLayout ocrButton = (LinearLayout) more_menu_layout.findViewById(R.id.ocrButton);

        // Each menu action logs its own analytics event before acting.
        ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("pager_menu_ocr_page", null);
                start_ocr_btn_implementation();
                more_menu_layout.toggle_visibility();
            }
        });


        LinearLayout ocrAllButton = (LinearLayout) more_menu_layout.findViewById(R.id.ocrAllButton);

        // startOCRPipeline closes the menu and overlay itself, so this handler does not toggle the
        // menu.
        ocrAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("pager_menu_ocr_all", null);
                startOCRPipeline();
            }
        });

        LinearLayout deleteButton = (LinearLayout) more_menu_layout.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("pager_menu_delete_page", null);

                deleteCurrentPage();
                more_menu_layout.toggle_visibility();

            }
        });

        LinearLayout importButton = (LinearLayout) more_menu_layout.findViewById(R.id.importButton);
        // The clicked menu row is passed on as the anchor for the import popup, then the menu and
        // overlay are closed.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("pager_menu_import", null);
                importPages(v);
                more_menu_layout.toggle_visibility();
                touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
            }
        });

        LinearLayout editButton = (LinearLayout) more_menu_layout.findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("pager_menu_edit", null);
                edit_btn_implementation();
                more_menu_layout.toggle_visibility();
            }
        });

        LinearLayout restoreButton = (LinearLayout) more_menu_layout.findViewById(R.id.restoreButton);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("pager_menu_restore", null);
                showDialogForRestore();
                more_menu_layout.toggle_visibility();

            }
        });

        // This local shareButton shadows the field of the same name and refers only to the menu
        // row.
        LinearLayout shareButton = (LinearLayout) more_menu_layout.findViewById(R.id.sharePageButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("pager_menu_share_page", null);

                one_page_share();
                more_menu_layout.toggle_visibility();

            }
        });

    }

    /**
     * Static so that the static ad listeners can call it. It marks that the user interacted, then
     * shows the interstitial only if one exists, has loaded, and the user is not premium.
     */
    public static void showAdsForExit() {
        Log.e("show", "show ads");
        AppData.userInteracted = true;

        if (AdManager.interstitialAd != null)
            if (AdManager.interstitialAd.isLoaded() && !AppSettings.isPremium)
                AdManager.interstitialAd.show();
    }
    /**
     * Shows a one-button thank-you dialog on the given activity; the OK handler only lets the
     * dialog close.
     */
    public static void showThanksForPremium(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogRenameStyle));
        builder.setMessage(activity.getString(R.string.thanksforpremium));
        builder.setPositiveButton(activity.getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /**
     * Themed popup with the PDF, file-browser and gallery import choices; icons are forced visible
     * through the archive screen's helper.
     */
    public void importPages(View view) {
        Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
        final PopupMenu popup = new PopupMenu(wrapper, view);
        popup.inflate(R.menu.popupopenmenu);
        ArchiveActivity.forceShowIcons(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.openPDF:
                        mFirebaseAnalytics.logEvent("pager_menu_import_pdf", null);
                        startBrowseForImportPDF();
                        return true;
                    case R.id.openJPGbrowse:
                        mFirebaseAnalytics.logEvent("pager_menu_import_browser", null);
                        startOpeningJPGfromBrowser();
                        return true;
                    case R.id.openJPGgallery:
                        // Set before the picker opens, so the onResume that follows the return
                        // skips the HQ reload while the picked image is processed.
                        loadFromGalleryFlag = true;
                        mFirebaseAnalytics.logEvent("pager_menu_import_gallery", null);
                        loadGalleryActivity();
                        return true;
                    default:
                        // Unknown items are still reported as handled, which closes the popup.
                        return true;
                }
            }
        });
        popup.show();
    }

    private void startBrowseForImportPDF() {
        // Puts the shared browser into PDF-import mode before launching it. This activity finishes
        // right after, so the browser carries the import on from there.
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_PDF;
        MainBrowserActivity.wantShowPDF();
        Intent intentMainBrowser = new Intent(this, MainBrowserActivity.class);
        startActivityForResult(intentMainBrowser, IMPORT_PDF_REQUEST_CODE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void startOpeningJPGfromBrowser() {
        // Same as the PDF path but in JPG mode; this screen also finishes after the launch.
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_JPG;
        MainBrowserActivity.wantShowJPG();
        Intent intentMainBrowser = new Intent(this, MainBrowserActivity.class);
        startActivityForResult(intentMainBrowser, IMPORT_JPG_REQUEST_CODE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the pager action bar menu and tints its icons before handing it to the default
        // handling.
        getMenuInflater().inflate(R.menu.action_bar_pager, menu);
        MenuTinter.tint(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back closes an open share sheet first, then an open menu, each consuming the key.
            // Only when both are closed does it return to the archive.
            case KeyEvent.KEYCODE_BACK:

                if (shareView.getVisibility() == View.VISIBLE) {
                    shareView.startAnimation(shareViewAnimationHideView);
                    return true;
                }
                if (more_menu_layout.is_showed()) {
                    more_menu_layout.toggle_visibility();
                    touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
                    return true;
                }
                returnToArchive();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "onres");
        AppData.onActivityResumed(this);
        // Rebuilds the share targets every time the screen resumes, because the list in
        // AppData.shareItems may have changed while the screen was away.
        shareView.fillShareItems(this, (LinearLayout) shareView.findViewById(R.id.scroll_layout), AppData.shareItems);
        check_ocr_btn_state();
        // Resuming always starts with the share sheet, menu and overlay closed.
        if (shareView.getVisibility() == View.VISIBLE)
            shareView.startAnimation(shareViewAnimationHideView);
        if (more_menu_layout.is_showed()) {
            more_menu_layout.toggle_visibility();
            if (touchInterceptor.getVisibility() == RelativeLayout.VISIBLE)
                touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
        }
        if (touchInterceptor.getVisibility() == RelativeLayout.VISIBLE)
            touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
        Log.e("rate", Boolean.toString(AppSettings.isRated));
        // After a share, the rating prompt appears once: the flag is cleared first, and the dialog
        // is posted 50 ms later so that it opens after the resume has finished.
        if (ShareView.shareWasUsed && !AppSettings.isRated) {
            ShareView.shareWasUsed = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRateUsDialog();
                }
            }, 50);
        }
        Log.e("show", "resume");
        Log.e("show", "share was used: " + ShareView.shareWasUsed);
        // Reloads the current page's image unless a gallery import is pending.
        if (!loadFromGalleryFlag)
            updateHQImageForSlider();
    }

    /**
     * Builds the launch intent from the shared store: the current document id, and the last page
     * as the selection. For example, 4 pages select index 3; an empty list gives -1, which
     * onCreate rejects.
     */
    public static Intent startActivityFromIntent(Activity activity) {

        Intent intent =  new Intent(activity,
                PagerActivity.class);
        intent.putExtra("came from", activity.getClass().getSimpleName());
        intent.putExtra("doc id", DocumentStore.docId);
        intent.putExtra("SELECTED_ID", DocumentStore.pages.size() - 1);

        return intent;
    }
    /**
     * Starts the pager with a fade and finishes the calling activity, so back navigation does not
     * return to it.
     */
    public static void startActivityFrom(Activity activity) {

        activity.startActivity(PagerActivity.startActivityFromIntent(activity));

        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        activity.finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppData.log(AppData.logTag, "onActivityResult (PagerActivity)");
        // Any returning activity resets the current view.
        PagerView currentView = PagerStateAdapter.get(pager.getCurrentItem());
        // If the editor changed the image, isCurrentBMP is set false so the view reloads from
        // storage; otherwise it keeps the bitmap it already has. In both cases initiated is reset
        // so the view sets itself up again.
        if (PhotoEditorActivity.isChangedImage) {
            PhotoEditorActivity.isChangedImage = false;
            currentView.isCurrentBMP = false;
            currentView.log_test_isCurrentBMP("(onActivityResult)");
            currentView.initiated = false;
        } else {
            currentView.initiated = false;
            currentView.isCurrentBMP = true;
            currentView.log_test_isCurrentBMP("(onActivityResult)");
        }
        currentView.invalidate();
        // Swiping is turned back on here in case another screen disabled it.
        CustomViewPager.swipeable = true;
        // Only a successful gallery pick carries data on; any other result stops after the view
        // reset.
        if (resultCode == RESULT_OK && requestCode == IMPORT_GALLERY_REQUEST_CODE) {
            loadImageFromGallery(data.getData());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadFromGalleryFlag = false;

        // Finishes the archive screen through its static context, so the archive is not left
        // underneath this one.
        if (ArchiveActivity.context != null)
            ((Activity) ArchiveActivity.context).finish();

        mBillingManager = new BillingManager();
        // When a purchase grants pro, the premium flag is set at once and the billing form is
        // closed.
        mBillingManager.init(this, false, null, new BillingManager.OnProListener() {
            @Override
            public void gotPro(BillingManager.Purchase purchase) {
                AppSettings.isPremium = true;
                hideBillingForm();
            }
        }, null, null, null);

        cameAfterRename = false;

        THIS = PagerActivity.this;        // instance of activity

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Intent receivedIntent = getIntent();

        if (receivedIntent != null) {
            // Both ids default to -1 when the extra is missing.
            selected_image_id = receivedIntent.getIntExtra(SELECTED_ID, -1);
            doc_id = receivedIntent.getIntExtra("doc id", -1);
            Log.e("docidSlider", Integer.toString(DocumentStore.docId));
            // The shared store's document id is replaced with the id from the intent, so later
            // store code works on this document.
            DocumentStore.docId = doc_id;
        } else
            AppData.log(AppData.logTag, "Intent is null " + PagerActivity.class.getSimpleName());

        // A negative page index, including a missing extra, ends the screen before any layout is
        // built.
        if (selected_image_id < 0) {
            ToastUtils.show(this, "Error of slider loading (id of selected image < 0)");
            finish();
            return;
        }
        shareViewAnimationUpView = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        shareViewAnimationHideView = AnimationUtils.loadAnimation(this, R.anim.hide);
        // When the hide animation ends, the share sheet and the overlay become invisible; the
        // animation itself only moves the sheet.
        shareViewAnimationHideView.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareView.setVisibility(View.INVISIBLE);
                touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The layout and wiring are kept apart from onCreate so the rename flow can rebuild the
        // screen by calling onCreateInit again.
        onCreateInit();


    }

    /**
     * setContentView replaces the whole view tree, so every view reference and listener is looked
     * up again on each call. The pager must exist before setListeners, and the page is selected
     * before the padding is applied.
     */
    public void onCreateInit() {
        Log.e("onCreateInit", "init");
        setContentView(R.layout.pager_layout_activity);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        documentName = (TextView) findViewById(R.id.doc_info_layout).findViewById(R.id.documentName);
        documentDate = (TextView) findViewById(R.id.doc_info_layout).findViewById(R.id.documentDate);
        currentDocumentName = AppPaths.currentDocName;
        documentName.setText(currentDocumentName);
        // doc_id can be -1 or out of range, so the date lookup is guarded and a failure only
        // leaves the date empty.
        try {
            documentDate.setText(ArchiveManager.documents.get(doc_id).getDate());
        }
        catch (Exception e){
            Log.e("Exception",e.getMessage());
        }

        CustomViewPager.swipeable = true;


        shareView = (ShareView) findViewById(R.id.shareView);
        shareView.hostActivity = this;
        shareView.shareName = currentDocumentName;
        // Touching outside the share panel hides it. Returning false lets the touch keep going to
        // other handlers.
        shareView.findViewById(R.id.transparentPartView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (shareView.getVisibility() == View.VISIBLE)
                    shareView.startAnimation(shareViewAnimationHideView);

                return false;
            }
        });

        // The first listener opens the saved OCR text of the tapped page for editing; the second
        // starts OCR on the current page.
        PagerView.setOcrBtnsClickListeners(new PagerView.OnOCRbtnClickListener() {
            @Override
            public void onClick(int currentItem) {
                Intent intent = new Intent(PagerActivity.this, EditOCRTextActivity.class);
                intent.putExtra("ocr text", TextFileReader.read(AppPaths.getOcrTextPath(currentItem)));
                intent.putExtra("ocr text id", currentItem);
                intent.putExtra("came from", PagerActivity.class.getSimpleName());
                startActivity(intent);
            }
        }, new PagerView.OnOCRbtnClickListener() {
            @Override
            public void onClick(int currentItem) {

                start_ocr_btn_implementation();

            }
        });

        setTitle(R.string.to_home);

        // A pager or adapter that cannot be created ends the screen with an error toast.
        try {
            pager = (CustomViewPager) findViewById(R.id.sliderPagerActivity);
            pagerAdapter = new PagerAdapter(getSupportFragmentManager());

            pager.setAdapter(pagerAdapter);
        }
        catch (Exception e){
            e.printStackTrace();
            ToastUtils.showError(this);
            finish();
        }
        if (DocumentStore.pages == null) {
            ToastUtils.showError(this);
            finish();
        }
        setListeners();
        pagerPageNumber = (TextView) findViewById(R.id.pagerPageNumber);
        pagerPageNumber.setVisibility(RelativeLayout.VISIBLE);
        try {

            pager.setCurrentItem(selected_image_id);

        } catch (Exception e) {
        }
        // After a rename the stored padding is reused; otherwise it is measured again after
        // layout.
        try {
            if (!cameAfterRename)
                adjustPagerPaddings();
            else
                adjustPagerPaddingsOnChange();
        } catch (Exception e) {
        }
        CustomViewPager.isIdle = true;
        if (pagerPageNumber.getVisibility() == TextView.INVISIBLE)
            pagerPageNumber.setVisibility(TextView.VISIBLE);
        try {
            // Shows the selected page counted from 1; for example, index 0 of 5 pages reads "1/5".
            pagerPageNumber.setText((selected_image_id + 1) + "/" + DocumentStore.pages.size());
        }
        catch (Exception e) {
            ToastUtils.showError(this);
        }
        // The add-page area opens the camera, which also finishes this screen.
        findViewById(R.id.addPageSensor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mFirebaseAnalytics.logEvent("pager_camera", null);

                start_camera_activity();
            }
        });
        findViewById(R.id.touchableSensor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a 200 ms delay, a general share-all event is logged, plus one tagged with
                // the page count for documents of 1 to 10 pages (none above 10). The share sheet
                // then opens for all pages.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFirebaseAnalytics.logEvent("pager_share_all", null);
                        if (DocumentStore.pages != null) {
                            if (DocumentStore.pages.size() == 1)
                                mFirebaseAnalytics.logEvent("pager_share_all_1", null);
                            if (DocumentStore.pages.size() == 2)
                                mFirebaseAnalytics.logEvent("pager_share_all_2", null);
                            if (DocumentStore.pages.size() == 3)
                                mFirebaseAnalytics.logEvent("pager_share_all_3", null);
                            if (DocumentStore.pages.size() == 4)
                                mFirebaseAnalytics.logEvent("pager_share_all_4", null);
                            if (DocumentStore.pages.size() == 5)
                                mFirebaseAnalytics.logEvent("pager_share_all_5", null);
                            if (DocumentStore.pages.size() == 6)
                                mFirebaseAnalytics.logEvent("pager_share_all_6", null);
                            if (DocumentStore.pages.size() == 7)
                                mFirebaseAnalytics.logEvent("pager_share_all_7", null);
                            if (DocumentStore.pages.size() == 8)
                                mFirebaseAnalytics.logEvent("pager_share_all_8", null);
                            if (DocumentStore.pages.size() == 9)
                                mFirebaseAnalytics.logEvent("pager_share_all_9", null);
                            if (DocumentStore.pages.size() == 10)
                                mFirebaseAnalytics.logEvent("pager_share_all_10", null);
                        }
                        showShareView(true);
                    }
                }, 200);

            }
        });
        // Cleared so the next onCreateInit measures padding again unless another rename sets it.
        cameAfterRename = false;
        // Finishes any contour, camera or filter screens still open from the capture flow, through
        // their static instances.
        if (CheckContourActivity.instance != null) CheckContourActivity.instance.finish();
        if (CameraAlrenoActivity.instance != null) CameraAlrenoActivity.instance.finish();
        if (FilterActivity.instance != null)
            FilterActivity.instance.finish();
    }
    /**
     * OCR init method
     **/
    private void start_ocr_btn_implementation() {
        // The current item is read again when the HQ load finishes, so the crop screen gets the
        // page showing at that moment along with its image path.
        PagerView currentView = PagerStateAdapter.get(pager.getCurrentItem());
        currentView.setOnFinishLoadHQbmpListener(new PagerView.OnFinishLoadHQbmp() {
            @Override
            public void onFinish(PagerView view, PagerView.FinishCode code) {
                Intent intent = new Intent(PagerActivity.this, OCRCropActivity.class);
                intent.putExtra("ocr crop original image", DocumentStore.pages.get(pager.getCurrentItem()).getPath());
                intent.putExtra("image id", pager.getCurrentItem());
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        currentView.new waitLoadHQbmp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void start_multipageocr_btn_implementation() {
        // Starts multi-page OCR without passing extras.
        Intent intent = new Intent(this,  MultyPageOCRActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * start camera activity from slider activity
     **/
    private void start_camera_activity() {
        // Passes the selected page and document id so the camera can come back to the same place;
        // this screen finishes after the launch.
        Intent intent = new Intent(PagerActivity.this, CameraAlrenoActivity.class);
        intent.putExtra("came from", PagerActivity.class.getSimpleName());
        intent.putExtra(SELECTED_ID, selected_image_id);

        intent.putExtra("doc id", doc_id);

        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }


    /**
     * updating pagerPageNumber TextView
     **/
    private void update_page_number_tv() {
        // Counts the total from the shared page list rather than the adapter.
        pagerPageNumber.setText((pager.getCurrentItem() + 1) + "/" + DocumentStore.pages.size());
    }

    /**
     * Converts using the physical horizontal dpi divided by 160, not the logical density. For
     * example, an xdpi of 320 turns 40 dp into 80 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Computes padding that lets the neighbouring pages peek in. Nothing is done when there are no
     * pages.
     */
    public void adjustPagerPaddings() {

        if (DocumentStore.pages.size() < 1) return;
        // Posted so that the pager has been laid out and getWidth and getHeight return real sizes.
        pager.post(new Runnable() {
            @Override
            public void run() {

                pagerPadding = 0;

                int defaultPadding = dpToPx(40);
                float pagerRatio = 0;
                // The pager's height-to-width ratio is compared with the tallest page's ratio.
                float ratio = (float) pager.getHeight() / pager.getWidth();
                float max_ratio = 0;
                try {
                    float biggestRatio = 0;
                    for (int i = 0; i < DocumentStore.pages.size(); i++) {
                        pagerRatio = (float) DocumentStore.pages.get(i).getHeight() / DocumentStore.pages.get(i).getWidth();
                        if (pagerRatio > biggestRatio) biggestRatio = pagerRatio;
                    }
                    // the maximum is used only when every page could be read
                    max_ratio = biggestRatio;
                } catch (Exception e) {
                }

                // Pages that fit the pager's shape get the default 40 dp. For taller pages, the
                // padding is half the width left over when the tallest page is fitted to the pager
                // height, and never less than the default. For example, a 1080x1920 pager with a
                // page ratio of 2.0 gives (1080 - 960) / 2 = 60 px, which is then raised to 40 dp
                // if that is larger.
                if (max_ratio <= ratio) {
                    pagerPadding = defaultPadding;
                } else {
                    pagerPadding = (int) (pager.getWidth() - (pager.getHeight() / max_ratio)) / 2;

                    if (pagerPadding < defaultPadding)
                        pagerPadding = defaultPadding;

                }
                // A single page gets no padding, so it fills the width.
                if (DocumentStore.pages.size() == 1)
                    pagerPadding = 0;
                // With clipToPadding false, the neighbouring pages are drawn inside the padding,
                // and the 20 dp margin separates them.
                pager.setClipToPadding(false);
                pager.setPadding(pagerPadding, 0, pagerPadding, 0);
                pager.setPageMargin(dpToPx(20));
            }
        });
    }

    /**
     * Reapplies the stored padding at once without waiting for layout; used after a delete or a
     * rename. It also returns the pager to selected_image_id.
     */
    public void adjustPagerPaddingsOnChange() {

        if (DocumentStore.pages.size() < 1) return;

        Log.e("call", "pagerOnChange");

        if (DocumentStore.pages.size() == 1)
            pagerPadding = 0;
        pager.setClipToPadding(false);
        pager.setPadding(pagerPadding, 0, pagerPadding, 0);
        pager.setPageMargin(dpToPx(20));
        try {
            pager.setCurrentItem(selected_image_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animateTextView(final TextView tv) // manage animation of this.view's UI component
    {
        // Fades the view in over 500 ms and marks it visible when the fade ends.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);

        fadeIn.setDuration(500);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.setVisibility(View.VISIBLE);
            }
        });
        tv.startAnimation(fadeIn);
    }

    /**
     * Brings doc_id back into range of the archive list. If it is out of range,
     * DocumentStore.docId is used when it lies strictly between 0 and the size; otherwise the last
     * document is used. For example, with 5 documents, doc_id 7 and a store id of 0, it becomes 4.
     */
    public void checkOutOfBoundsDocID() {

        if (doc_id < 0 || doc_id >= ArchiveManager.documents.size())
            if (DocumentStore.docId > 0 && DocumentStore.docId < ArchiveManager.documents.size())
                doc_id = DocumentStore.docId;
            else
                doc_id = ArchiveManager.documents.size() - 1;

        // An empty archive leaves -1, which is then clamped to 0.
        if (doc_id == -1) doc_id = 0;

        DocumentStore.docId = doc_id;
    }

    /**
     * One static reference, so hideBeautifulBar closes whichever loading dialog was created last.
     */
    public static AlertDialog beautifulLoadingBar;

    public void createBeautifulLoadingBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.loadinglogolayout, null);
        // A dialog that wraps the logo layout, with a transparent background.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, null));
        builder.setView(view);
        beautifulLoadingBar = builder.create();
        beautifulLoadingBar.setCancelable(true);
        beautifulLoadingBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        beautifulLoadingBar.show();

        // The window size is set after show, from a copy of the current attributes, giving a
        // centred 110 dp square.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(beautifulLoadingBar.getWindow().getAttributes());
        layoutParams.gravity = Gravity.CENTER;

        int myWidth = dpToPx(110);
        int myHeight = dpToPx(110);

        layoutParams.width = myWidth;
        layoutParams.height = myHeight;

        beautifulLoadingBar.getWindow().setAttributes(layoutParams);
    }

    public void deleteCurrentPage() {
        final int position = pager.getCurrentItem();
        deletePage(position);
    }


    /**
     * Any of the three open choices only finishes this screen; other items are reported as not
     * handled.
     */
    void showPopUpOpenMenu(View v) {
        final PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.inflate(R.menu.popupopenmenu);
        MeteringRectSender.forceShowIcons(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.openPDF:
                    case R.id.openJPGgallery:
                    case R.id.openJPGbrowse:
                        finish();
                        return true;
                    default: {
                        return false;
                    }
                }

            }
        });
        popup.show();

    }

    /**
     * Closes the more-actions menu and its overlay if the menu is showing.
     */
    public void hideMoreButtons(){
        if (more_menu_layout.is_showed()) {
            more_menu_layout.toggle_visibility();
            if (touchInterceptor.getVisibility() == RelativeLayout.VISIBLE)
                touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
        }
    }

    public void showGoPremium() {
        LayoutInflater inflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        builder.setTitle("Premium Ad-Free");
        builder.setMessage(R.string.upgradetopremium);
        builder.setIcon(R.drawable.prime_scanner_72);
        // Not cancelable, so the user must answer; both answers mark that the user interacted, and
        // Yes starts the subscription flow.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yesremoveads, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AppData.userInteracted = true;
                startSubscription();
            }
        });
        builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AppData.userInteracted = true;
            }
        });
        Dialog dialog = builder.create();
        // Skipped while the screen is finishing, since showing a dialog on a closing window can
        // fail.
        if (!this.isFinishing()) dialog.show();
    }

    /**
     * Opens the document grid for doc_id and closes this screen.
     */
    public void returnToGridView() {

        Intent intent = new Intent(this, DocumentActivity.class);

        intent.putExtra("doc id", doc_id);
        startActivity(intent);
        finish();

    }

    public void returnToArchive() {
        Intent intent = new Intent(this, ArchiveActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Yes runs the restore, which clears the overlay when it finishes; No clears the overlay
     * directly.
     */
    void showDialogForRestore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));

        builder.setTitle(R.string.restoreOriginalDialogTitle);
        builder.setMessage(R.string.restoreOriginalDialogMessage);

        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                restoreOriginalImage();
            }
        });

        builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Builds a five-star rating dialog. Tapping a star lights it and every star to its left and
     * records the count.
     */
    public void showRateUsDialog() {
        numberOfStars = 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.rate_us_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog2 = builder.create();
        ImageView one_star, two_star, three_star, four_star, five_star, closeView;
        final TextView message;
        final TextView rateButton;
        one_star = (ImageView) view.findViewById(R.id.one_star);
        two_star = (ImageView) view.findViewById(R.id.two_star);
        three_star = (ImageView) view.findViewById(R.id.three_star);
        four_star = (ImageView) view.findViewById(R.id.four_star);
        five_star = (ImageView) view.findViewById(R.id.five_star);
        message = (TextView) view.findViewById(R.id.reviewText);
        rateButton = (TextView) view.findViewById(R.id.rateButton);

        closeView = (ImageView) view.findViewById(R.id.closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("rate_close", null);
            }
        });

        // Pulses the rate button between its current size and 110% every second, reversing without
        // end. It runs only while five stars are chosen.
        final ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(rateButton,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f));
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnim.setRepeatMode(ObjectAnimator.REVERSE);


        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any choice from 1 to 5 records the rating and closes the dialog; a tap with no
                // star chosen does nothing.
                if (numberOfStars != 0 && numberOfStars != 5) {
                    registerRateEvent();
                    dialog2.dismiss();
                }
                if (numberOfStars == 5) {
                    registerRateEvent();
                    dialog2.dismiss();
                }
            }
        });
        one_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For 1 to 4 stars, the button turns into a plain submit button and the pulse
                // stops.
                one_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                two_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                three_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                four_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                five_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                message.setText(getResources().getString(R.string.rate_one_star));
                rateButton.setText(getResources().getString(R.string.rate_submit));
                rateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                scaleAnim.cancel();
                animateTextView(rateButton);
                numberOfStars = 1;
            }
        });
        two_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                two_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                three_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                four_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                five_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                message.setText(getResources().getString(R.string.rate_two_star));
                rateButton.setText(getResources().getString(R.string.rate_submit));
                rateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                scaleAnim.cancel();
                animateTextView(rateButton);
                numberOfStars = 2;
            }
        });
        three_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                two_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                three_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                four_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                five_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                message.setText(getResources().getString(R.string.rate_three_star));
                rateButton.setText(getResources().getString(R.string.rate_submit));
                rateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                scaleAnim.cancel();
                animateTextView(rateButton);
                numberOfStars = 3;
            }
        });
        four_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                two_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                three_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                four_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                five_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_notactive));
                message.setText(getResources().getString(R.string.rate_four_star));
                rateButton.setText(getResources().getString(R.string.rate_submit));
                rateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                scaleAnim.cancel();
                animateTextView(rateButton);
                numberOfStars = 4;
            }
        });

        five_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                two_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                three_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                four_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                five_star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_active));
                message.setText(getResources().getString(R.string.rate_five_star));
                // Five stars switch the button to the store label with its icon and start the
                // pulse.
                rateButton.setText(getResources().getString(R.string.rate_google_play));
                rateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google_play_96, 0, 0, 0);
                animateTextView(rateButton);
                scaleAnim.start();
                numberOfStars = 5;
            }
        });

        dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e("rate", "cancelled");
            }
        });
        dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("rate", "dismissed");
            }
        });
        // Shown only while the last created instance is alive and not finishing, and the display
        // is logged.
        if (PagerActivity.THIS != null && !PagerActivity.THIS.isFinishing()) {
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog2.show();
            mFirebaseAnalytics.logEvent("rate_show", null);
        }

    }

    /**
     * Opens a rename dialog with the cursor placed at the end of the current name; focusing the
     * field selects all of it.
     */
    public void showRenameProjectDialog(final String doc_name) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.editvaluemenutext, null);
        final android.widget.EditText edittext = (android.widget.EditText) view.findViewById(R.id.colorSection).findViewById(R.id.objectName);
        edittext.setText(doc_name);
        edittext.setSelection(edittext.getText().length()); // set cursor position to the end of name
        edittext.setSelectAllOnFocus(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        builder.setView(view);
        builder.setPositiveButton(R.string.action_rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String newName = edittext.getText().toString();
                ArchiveManager.renameDocument(PagerActivity.this, doc_name, newName, new FinishListener() {
                    @Override
                    public void onFinish(boolean it_was_renaming_in_db) {
                        // When the rename happened in the database, the callback stops here.
                        // Otherwise the screen is rebuilt with onCreateInit, using the stored
                        // padding, and the new name goes to the title and share sheet.
                        if (it_was_renaming_in_db) return;
                        pagerAdapter.notifyDataSetChanged();
                        cameAfterRename = true;
                        onCreateInit();
                        documentName.setText(AppPaths.currentDocName);
                        shareView.shareName = AppPaths.currentDocName;
                        shareView.fillShareItems(PagerActivity.this, (LinearLayout) shareView.findViewById(R.id.scroll_layout), AppData.shareItems);
                        mFirebaseAnalytics.logEvent("pager_rename", null);
                        updateHQImageForSlider();
                    }
                });

            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel still reloads the current image.
                updateHQImageForSlider();
            }
        });
        Dialog dialog = builder.create();

        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
        // Clearing these window flags lets the EditText receive keyboard input, and ALWAYS_VISIBLE
        // opens the keyboard together with the dialog.
        edittext.requestFocus();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void updateHQImageForSlider() {
        // reloads the image of the current page in the pager
        int currentItem = pager.getCurrentItem();
        // Called from onResume and from both rename dialog buttons.
        pager.loadImageForSlider(currentItem);
    }
    public void showBeautifulBar() {
        // Skipped while finishing, for the same reason as other dialogs here.
        if (!isFinishing()) createBeautifulLoadingBar();
    }
    public void hideBeautifulBar() {
        // cancel also dismisses the dialog; nothing happens if it was never created or is already
        // hidden.
        if (beautifulLoadingBar != null && beautifulLoadingBar.isShowing())
            beautifulLoadingBar.cancel();
    }
    /**
     * Stores the rated flag both in settings and in the static field, so onResume stops offering
     * the prompt, and logs one event for the star count.
     */
    public void registerRateEvent() {
        AppData.userInteracted = true;
        AppSettings.saveBoolean("Rate", true);
        AppSettings.isRated = true;
        if (numberOfStars == 1)
            mFirebaseAnalytics.logEvent("rate_1",null);
        if (numberOfStars == 2)
            mFirebaseAnalytics.logEvent("rate_2",null);
        if (numberOfStars == 3)
            mFirebaseAnalytics.logEvent("rate_3",null);
        if (numberOfStars == 4)
            mFirebaseAnalytics.logEvent("rate_4",null);
        if (numberOfStars == 5) {
            mFirebaseAnalytics.logEvent("rate_5",null);
            // Five stars open the app's store page through the market: scheme. The flags open it
            // in a separate task that is not kept in history.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        }
    }
    /**
     * Toggles the share sheet. shareRow must exist, or an error toast is shown instead.
     */
    public void showShareView(boolean all_p) {
        if (shareView.shareRow != null) {
            if (shareView.getVisibility() == View.INVISIBLE) {
                // The page scope and the all-pages choice are set before prepare, so the sheet
                // builds its targets for the right pages.
                ShareView.currentPageScope = ShareView.pageScope;
                shareView.shareAllPages = all_p;
                shareView.prepare(this);
                ScrollView shareGrid = (ScrollView) shareView.findViewById(R.id.shareGrid);

                shareView.setVisibility(ShareView.VISIBLE);
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        shareGrid.getLayoutParams();
                // The grid is sized to show two rows of share targets; for example, a 150 px row
                // gives 300 px. It is then scrolled back to the top.
                params.height = 2 * shareView.shareRow.getHeight();
                shareGrid.setLayoutParams(params);
                shareGrid.scrollTo(0, 0);
            } else {
                // If the sheet is already visible, calling this again hides it with the animation.
                shareView.startAnimation(shareViewAnimationHideView);
                touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
            }
        } else
            ToastUtils.show(this, "Sending Doc Error");
    }

    /**
     * Closes the menu and overlay first. A single page goes to single-page OCR; two or more go to
     * multi-page OCR.
     */
    public void startOCRPipeline() {
        if (more_menu_layout.is_showed()) {
            more_menu_layout.toggle_visibility();
            if (touchInterceptor.getVisibility() == RelativeLayout.VISIBLE)
                touchInterceptor.setVisibility(RelativeLayout.INVISIBLE);
        }
        if (pagerAdapter.getCount() == 1)
            start_ocr_btn_implementation();
        else
            start_multipageocr_btn_implementation();
    }


}
