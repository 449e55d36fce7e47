/*
 * Shows one document's pages as a two-column grid and lets the user add, open, edit, reorder, OCR,
 * share, rename or delete them. onCreate reads the "doc id" extra and binds the grid to the shared
 * DocumentStore.pages list. setListeners then connects every button and grid item to the launchers
 * below. Editing and single-page OCR go through PageLoadTask, which decodes the page image into
 * Dimensions.bmp in the background and then opens the editor or the OCR crop screen according to
 * pendingAction. Many fields are static, so onCreate must run before any listener, dialog or share
 * toggle uses them.
 */
package com.alreno.photoscannerpdftrial.DocumentWindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.alreno.photoscannerpdftrial.Archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.Archive.ArchiveManager;
import com.alreno.photoscannerpdftrial.CustomActivities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.DocumentWindow.dragging.DragStarter;
import com.alreno.photoscannerpdftrial.DocumentWindow.dragging.PageTouchCallback;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForShareDocuments.ShareView;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.ForStartScreen.LaunchActivity3;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.OCRmanaging.MultyPageOCRActivity;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRCropActivity;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppPaths;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;
import com.alreno.photoscannerpdftrial.Utils.UriPathResolver;
import com.alreno.photoscannerpdftrial.Utils.listeners.FinishListener;
import com.alreno.photoscannerpdftrial.Utils.listeners.ItemClickListener;
import com.alreno.photoscannerpdftrial.imaging.BitmapDecodeConfig;
import com.alreno.photoscannerpdftrial.imaging.ImageImporter;
import com.alreno.photoscannerpdftrial.session.OpenCvLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

/**
 * Implements DragStarter so that a drag on a page can be handed back to this activity through
 * onStartDrag.
 */
public class DocumentActivity extends ActivityForPurchases implements DragStarter {
    /**
     * Index into ArchiveManager.documents, taken from the "doc id" extra in onCreate and passed on
     * to PagerActivity; -1 means the extra was missing.
     */
    int documentId;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shown in place of the grid when the document has no pages; tapping it acts like tapping the
     * add menu.
     */
    private RelativeLayout emptyPlaceholder;

    public String documentName;
    public RelativeLayout movePagesLayout;
    /**
     * Static so the gallery import callback in onActivityResult can scroll it; that callback
     * null-checks it.
     */
    public static RecyclerView photoGrid;

    private FloatingActionMenu addMenu;

    /**
     * Built over the same DocumentStore.pages list object, so every add, remove or rename of pages
     * is visible to it without copying.
     */
    public static PageAdapter pageAdapter;
    private ItemTouchHelper touchHelper;
    public TextView documentNameView, documentDateView;
    public Animation showAnimation, hideAnimation;

    /**
     * Its INVISIBLE state is what toggleShareView treats as closed; the hide animation's end
     * listener sets that state.
     */
    public static ShareView shareView;
    /**
     * Flipped only by taps on movePagesLayout in this code; being static, its value carries over
     * from any earlier instance of this activity.
     */
    public static boolean movePagesMode;
    /**
     * Set in onCreate and used as the context for the delete dialog and the page popup menu, so
     * those must not run before onCreate.
     */
    public static Activity currentActivity;
    /**
     * Asks any app that handles ACTION_GET_CONTENT for one image; request code 3 is the one
     * onActivityResult matches to import the picked image.
     */
    private void openGalleryPicker()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 3);
    }

    /**
     * Chooses what PageLoadTask does after decoding: 0 opens the photo editor, 1 opens the OCR
     * crop screen. It is read in onPostExecute, so it holds whatever value was set last.
     */
    public int pendingAction = 0;
    /**
     * Sets mode 0 before starting the task so onPostExecute opens the photo editor for this page.
     */
    private void editPage(int id) {
        pendingAction = 0;
        PageLoadTask pt = new PageLoadTask();
        pt.execute(id);
    }
    /**
     * Asks for confirmation with a 1-based page number, e.g. index 2 is shown as "#3". On Yes it
     * removes the page's three files and its list entry, then renames the files of every later
     * page down by one index so file names keep matching list positions.
     */
    private void deletePage(final int pageIndex) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentActivity);
        alertDialog.setMessage(getBaseContext().getString(R.string.messageIsYouLikeDeletePage) + " #" + (pageIndex + 1) + " ?");
        alertDialog.setPositiveButton(R.string.Yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String src_path;
                        try {
                            src_path = DocumentStore.pages.get(pageIndex).getImagePath();
                            new File(src_path).delete();
                            src_path = DocumentStore.pages.get(pageIndex).getThumbnailPath();
                            new File(src_path).delete();
                            // The auxiliary file has no stored path, so it is located by index:
                            // the prefix plus a zero-padded three-digit number, e.g. index 4 gives
                            // prefix + "004.jpg".
                            src_path = AppPaths.auxPageFilePrefix + String.format("%03d.jpg", pageIndex);
                            new File(src_path).delete();

                            // Removing first shifts the list, so in the loop below pages.get(i)
                            // returns the page that used to sit at i + 1.
                            DocumentStore.pages.remove(pageIndex);

                            // Shift the files of the following pages down by one index
                            String outPath, inPath;
                            // Example: with 4 pages and index 1 deleted, the former pages 2 and 3
                            // are now at positions 1 and 2, and their files become prefix
                            // "001.jpg" and "002.jpg". The stored path is set to the new name
                            // before renameTo, so the record points to the new name whatever the
                            // rename returns.
                            for (int i=pageIndex; i < DocumentStore.pages.size(); ++i) {
                                inPath = DocumentStore.pages.get(i).getImagePath();
                                File from = new File(inPath);

                                outPath = AppPaths.pageFilePrefix + String.format("%03d.jpg", i);
                                File to = new File(outPath);

                                DocumentStore.pages.get(i).setImagePath(AppPaths.pageFilePrefix + String.format("%03d.jpg", i));

                                from.renameTo(to);

                                inPath = DocumentStore.pages.get(i).getThumbnailPath();
                                from = new File(inPath);

                                // Thumbnail names use the same prefix plus "th", e.g. index 2
                                // gives prefix + "th002.jpg".
                                outPath = AppPaths.pageFilePrefix + String.format("th%03d.jpg", i);
                                to = new File(outPath);

                                DocumentStore.pages.get(i).setThumbnailPath(AppPaths.pageFilePrefix + String.format("th%03d.jpg", i));

                                from.renameTo(to);
                                // The page's own index is updated to its new list position so
                                // later lookups by index stay aligned.
                                DocumentStore.pages.get(i).setIndex(i);
                            }
                            // Auxiliary files are renamed from i + 1 to i over the new list size.
                            // Example: 4 pages with index 1 deleted gives "002" → "001" and "003"
                            // → "002". This covers the old last file, because the new size equals
                            // its old index.
                            for (int i=pageIndex; i < DocumentStore.pages.size(); ++i) {
                                inPath = AppPaths.auxPageFilePrefix + String.format("%03d.jpg", i+1);
                                File from = new File(inPath);
                                outPath = AppPaths.auxPageFilePrefix + String.format("%03d.jpg", i);
                                File to = new File(outPath);
                                from.renameTo(to);
                            }
                            // Runs only after every rename has finished, so the refreshed store
                            // sees the final file names.
                            DocumentStore.refresh();
                            pageAdapter.e();
                        }
                        catch (NumberFormatException nfe)
                        {
                            System.out.println("Could not parse " + nfe);
                        }
                    }
                });

        alertDialog.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });

        alertDialog.show();
    }
    /**
     * Must run after onCreate has created pageAdapter, addMenu, emptyPlaceholder and the share
     * view, which is why onCreate calls it last.
     */
    private void setListeners() {
        // The first listener opens the pager at the tapped page; the second opens that page's
        // popup menu anchored on the tapped view.
        pageAdapter.setClickListeners(new ItemClickListener() {
            @Override
            public void onItemClick(int pageIndex, View v) {
                Intent openPager = new Intent(DocumentActivity.super.getApplicationContext(), PagerActivity.class);
                openPager.putExtra("SELECTED_ID", pageIndex);
                openPager.putExtra("doc id", documentId);
                DocumentActivity.this.startActivity(openPager);
                // Finishing means this screen is not left behind the pager.
                DocumentActivity.this.finish();
            }
        }, new ItemClickListener() {
            @Override
            public void onItemClick(int pageIndex, View v) {
                DocumentActivity.this.showPageMenu(pageIndex, v);
            }
        });

        emptyPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the floating add menu, so an empty document offers the same add choices as
                // the menu.
                addMenu.performClick();
            }
        });
        findViewById(R.id.add_page_from_cam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar button and the menu's camera item both go through start_camera_activity;
                // the menu items also close the menu with animation.
                start_camera_activity();
            }
        });
        addMenu.findViewById(R.id.add_from_camera_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_camera_activity();
                addMenu.close(true);
            }
        });
        addMenu.findViewById(R.id.add_from_gallery_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
                addMenu.close(true);
            }
        });
        addMenu.findViewById(R.id.add_from_browser_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpeningJPGfromBrowser();
                addMenu.close(true);
            }
        });
        addMenu.findViewById(R.id.add_pdf_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrowseForImportPDF();
                addMenu.close(true);
            }
        });

        (findViewById(R.id.doc_info_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameProjectDialog(documentName);
            }
        });

        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the selected-page scope with all = true, the same way the share menu item
                // does.
                ShareView.pageScope = ShareView.selectedPageScope;
                toggleShareView(true, "");
            }
        });
        findViewById(R.id.ocr_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_multipageocr_btn_implementation();
            }
        });

        findViewById(R.id.pager_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openPager = new Intent(DocumentActivity.super.getApplicationContext(), PagerActivity.class);
                // Opens the pager at the last page; with no pages this passes -1.
                openPager.putExtra("SELECTED_ID", DocumentStore.pages.size() - 1);
                openPager.putExtra("doc id", documentId);
                DocumentActivity.this.startActivity(openPager);
                DocumentActivity.this.finish();
            }
        });
    }
    /**
     * The static browser state and the PDF filter are set before launch so the browser starts in
     * PDF-import mode; request code 1 is one of the two codes onActivityResult groups together.
     */
    private void startBrowseForImportPDF() {
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_PDF;
        MainBrowserActivity.wantShowPDF();
        startActivityForResult( new Intent(this, MainBrowserActivity.class), 1 );
    }

    /**
     * Same pattern as PDF import, but for JPG files and with request code 2.
     */
    private void startOpeningJPGfromBrowser() {
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_JPG;
        MainBrowserActivity.wantShowJPG();
        startActivityForResult(new Intent(this, MainBrowserActivity.class), 2);
    }

    /**
     * Tells the camera it came from the launcher screen and finishes this activity, so returning
     * from the camera does not land back here.
     */
    private void start_camera_activity() {
        Intent intent = new Intent(this, CameraAlrenoActivity.class);
        intent.putExtra("came from", LaunchActivity3.class.getSimpleName());
        startActivity(intent);
        finish();
    }

    private void start_multipageocr_btn_implementation(){
        Intent intent = new Intent(this, MultyPageOCRActivity.class);
        startActivity(intent);
    }


    /**
     * Sets mode 1 so that, once the bitmap is decoded, onPostExecute opens the OCR crop screen for
     * this page.
     */
    private void start_ocr_btn_implementation(int id) {
        pendingAction = 1;
        PageLoadTask pt = new PageLoadTask();
        pt.execute(id);
    }

    /**
     * Decodes one page image off the main thread. params[0] is the page index, and the returned
     * value is always 0 and never used.
     */
    public class PageLoadTask extends AsyncTask<Integer, Void, Integer>
    {
        int pageIndex;
        @Override
        protected void onPreExecute() {}

        @Override
        protected Integer doInBackground(Integer... params) {
            pageIndex = params[0];
            try {
                // The decoded bitmap goes into the static Dimensions.bmp for the next screen. On
                // any exception it is cleared, and onPostExecute then opens no screen.
                Dimensions.bmp = BitmapDecodeConfig.decodeBitmap(DocumentStore.pages.get(params[0]).getImagePath());
                Dimensions.createBitmapForDisplaying();
            }
            catch (Exception e) { Dimensions.bmp = null; }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer aInteger) {
            if (Dimensions.bmp == null) return;
            // Only 0 and 1 are ever assigned to pendingAction in this class, so once a bitmap is
            // decoded exactly one of these two blocks runs.
            if (pendingAction == 0) {
                Intent intent = new Intent(DocumentActivity.this, PhotoEditorActivity.class);
                intent.putExtra("slected id photo editor", pageIndex);
                intent.putExtra("came from", DocumentActivity.class.getSimpleName());

                // Started for a result with code 1, which onActivityResult groups with the PDF
                // browser's code.
                startActivityForResult(intent, 1);
            }
            if (pendingAction == 1) {
                Intent intent = new Intent(DocumentActivity.this, OCRCropActivity.class);

                // The OCR crop screen gets the page's image path and index, and is started without
                // expecting a result.
                intent.putExtra("ocr crop original image",
                        DocumentStore.pages.get(pageIndex).getImagePath()
                );
                intent.putExtra("image id", pageIndex);

                startActivity(intent);
            }
        }
    }

    /**
     * Builds the per-page popup menu. The whole body is inside a try, so any failure means no menu
     * is shown.
     */
    public void showPageMenu(final int pageIndex, View v){

        try {
            PopupMenu popup = new PopupMenu(currentActivity, v);
            popup.inflate(R.menu.popup_general_menu_image_item);

            // Force the popup menu to show its item icons
            try {
                // Uses reflection on the popup's private mPopup field and the internal
                // MenuPopupHelper.setForceShowIcon method. If any lookup fails, the stack trace is
                // printed and the menu appears without icons.
                Field mFieldPopup = popup.getClass().getDeclaredField("mPopup");
                mFieldPopup.setAccessible(true);
                Object mPopup = mFieldPopup.get(popup);
                Class<?> popupHelperClass = Class.forName("com.android.internal.view.menu.MenuPopupHelper");
                Method mMethodShowIcons = popupHelperClass.getDeclaredMethod("setForceShowIcon", boolean.class);
                mMethodShowIcons.setAccessible(true);
                mMethodShowIcons.invoke(mPopup, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.delete_image:
                            deletePage(pageIndex);
                            return true;
                        case R.id.edit_image:
                            editPage(pageIndex);
                            return true;
                        case R.id.ocr_image:
                            start_ocr_btn_implementation(pageIndex);
                            return true;

                        case R.id.share_image:
                            // Records the page to share and opens the share view with all = false,
                            // meaning a single page.
                            ShareView.selectedPageIndex = pageIndex;
                            ShareView.pageScope = ShareView.selectedPageScope;
                            toggleShareView(false, "");
                            return true;


                        default:
                            return false;
                    }
                }
            });
            popup.show();
        }catch (Exception ignored){}
    }

    /**
     * Forwards the held item to the ItemTouchHelper that onCreate attached to photoGrid.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.b(viewHolder);
    }

    /**
     * Shows a themed message dialog whose OK button does nothing beyond closing it. The window
     * background is made transparent so only the themed content is visible.
     */
    public void showMessageDialog(String message)
    {
        final Dialog d;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        builder.a(message);
        builder.b(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        d = builder.a();

        d.setCancelable(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
    }
    /**
     * Renames the document's folder under Documents and the same-named folders under the two
     * sibling folders. Example: "Scan" becomes "Receipts" inside ArchiveManager.currentFolderName
     * in each of the three trees.
     */
    public void renameDocumentFolder(String oldName, String newName)
    {
        String path1 = AppPaths.rootPath+"/"+AppPaths.appFolderName+"/Documents/"+ArchiveManager.currentFolderName+"/"+oldName;
        String path2 = AppPaths.rootPath+"/"+AppPaths.appFolderName+"/Documents/"+ArchiveManager.currentFolderName+"/"+newName;

        File docsDir = new File(path1);

        File newDocsDir = new File(path2);

        // Only the target under Documents is checked for a clash. renameTo results are not
        // checked, so applyDocumentName runs even if a rename did not happen.
        if(!newDocsDir.exists())
        {
            String path11 = AppPaths.rootPath+"/"+AppPaths.appFolderName+"/"+AppPaths.firstSiblingFolder+"/"+ArchiveManager.currentFolderName+"/"+oldName;
            String path12 = AppPaths.rootPath+"/"+AppPaths.appFolderName+"/"+AppPaths.secondSiblingFolder+"/"+ArchiveManager.currentFolderName+"/"+oldName;

            File docsDir1 = new File(path11);
            File docsDir2 = new File(path12);

            File newDocsDir1 = new File(AppPaths.rootPath+"/"+AppPaths.appFolderName+"/"+AppPaths.firstSiblingFolder+"/"+ArchiveManager.currentFolderName+"/"+newName);
            File newDocsDir2 = new File(AppPaths.rootPath+"/"+AppPaths.appFolderName+"/"+AppPaths.secondSiblingFolder+"/"+ArchiveManager.currentFolderName+"/"+newName);

            docsDir.renameTo(newDocsDir);
            docsDir1.renameTo(newDocsDir1);
            docsDir2.renameTo(newDocsDir2);

            applyDocumentName(newName);
        }
        else
        {
            // On a name clash nothing is renamed, and the user only sees the message.
            showMessageDialog(getString(R.string.folderAlreadyExists));
        }
    }

    /**
     * Toggles the share panel. When the panel is INVISIBLE it sets the scope flag, makes it
     * visible and slides it in. Otherwise it only starts the hide animation, whose end listener
     * hides the view.
     */
    public void toggleShareView(boolean all, String currentJPGToShare) {
        View whereToPutView = shareView;

        if(whereToPutView.getVisibility() == View.INVISIBLE) {
            shareView.allDocuments = all;
            shareView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareView.findViewById(R.id.shareGrid).getLayoutParams();
            // The share grid's height is set to twice gridLayer's current height, which is 0 if
            // gridLayer has not been laid out yet.
            params.height = shareView.gridLayer.getHeight()*2;
            shareView.findViewById(R.id.shareGrid).setLayoutParams(params);

            shareView.startAnimation(showAnimation);
        } else {
            shareView.startAnimation(hideAnimation);
        }
    }

    /**
     * Order matters: the new name is stored, paths are rebuilt from it and the archive is reloaded
     * before the name and date are read back. The date is then looked up by the same documentId in
     * the reloaded list.
     */
    public void applyDocumentName(String newName) {
        AppPaths.currentDocumentName = newName;
        AppPaths.applyCurrentDocument(this, ArchiveManager.currentFolderName);
        ArchiveManager.reload();
        OpenCvLoader.load();

        documentName = AppPaths.currentDocumentName;
        documentNameView.setText(documentName);
        documentDateView.setText(ArchiveManager.documents.get(documentId).getDate());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 1 || requestCode == 2) {
                Intent intent = new Intent(DocumentActivity.this, DocumentActivity.class);
                intent.putExtra("came from", CameraAlrenoActivity.class.getName());
            }
            else if(requestCode ==3) {
                Uri selectedImageUri = data.getData();
                String path = selectedImageUri.getPath();

                // Tries the MediaStore data column first and falls back to UriPathResolver when
                // that gives null.
                String selectedImagePath = resolveImagePath(selectedImageUri);
                if(selectedImagePath == null)
                {
                    selectedImagePath = UriPathResolver.resolvePath(getBaseContext(), selectedImageUri);
                }

                System.out.println(path != null ? path : "filemanagerstring is null");

                ArrayList<String> paths_from_gallery = new ArrayList<String>();
                paths_from_gallery.clear();
                paths_from_gallery.add(selectedImagePath);

                // Imports the single chosen path. When the import finishes, the listener scrolls
                // to the new last page. Both static fields are null-checked because this callback
                // may run after they have changed.
                new ImageImporter().importImages((DocumentActivity)this, paths_from_gallery, new FinishListener() {
                    @Override
                    public void onFinish(boolean res) {
                        if(pageAdapter != null) pageAdapter.e();
                        emptyPlaceholder.setVisibility(DocumentStore.pages.size() < 1 ? View.VISIBLE : View.INVISIBLE);
                        if(photoGrid != null) photoGrid.setVisibility(DocumentStore.pages.size() >= 1 ? View.VISIBLE : View.INVISIBLE);
                        if(photoGrid != null) photoGrid.scrollToPosition(DocumentStore.pages.size()-1);
                    }
                });

            }
        }
    }
    /**
     * Queries the URI for the MediaStore DATA column and returns the first row's value, or null
     * when no cursor, no such column or no row is returned.
     */
    public String resolveImagePath(Uri selectedImageUri) {
        String selectedImagePath;
        String[] filePathColumn = { MediaStore.MediaColumns.DATA };

        Cursor cursor = managedQuery(selectedImageUri, filePathColumn, null, null, null);
        if(cursor != null)
        {
            int column_index = cursor.getColumnIndex(filePathColumn[0]);
            selectedImagePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        }
        else selectedImagePath = null;

        return selectedImagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With a null intent only an error is logged and documentId keeps its default 0, so
        // loading goes on with document 0.
        if(intent!=null) documentId = intent.getIntExtra("doc id", -1);
        else AppData.logError(AppData.logTag, "Intent is null "+ DocumentActivity.class. getSimpleName());
        // A missing "doc id" extra yields -1; the activity then shows a toast and finishes before
        // any layout is set.
        if(documentId < 0) {
            AppData.logError(AppData.logTag, "id < 0 "+ DocumentActivity.class. getSimpleName());
            ToastUtils.show(this, "Error of document loading (id < 0)");
            finish();
            return;
        }

        setContentView(R.layout.activity_document_3);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        movePagesLayout = findViewById(R.id.movePages);
        movePagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips move mode; the label turns white while it is on and gray while it
                // is off.
                if(!movePagesMode){
                    movePagesMode = true;
                    ((TextView) movePagesLayout.findViewById(R.id.movePagesText)).setTextColor(Color.WHITE);
                }else{
                    movePagesMode = false;
                    ((TextView) movePagesLayout.findViewById(R.id.movePagesText)).setTextColor(getResources().getColor(R.color.text_gray_small_size));
                }

            }
        });
        addMenu = (FloatingActionMenu) findViewById(R.id.add_fam);
        addMenu.setAnimated(true);
        addMenu.setClosedOnTouchOutside(true);
        // Starts hidden; it is reached by tapping the empty placeholder, which performs a click on
        // it.
        addMenu.setVisibility(View.INVISIBLE);

        photoGrid = (RecyclerView) findViewById(R.id.recycler_view);
        photoGrid.setHasFixedSize(true);

        emptyPlaceholder = (RelativeLayout) findViewById(R.id.fake_element_rl);
        // Visibility of the placeholder and the grid is set here from the page count, and again
        // after a gallery import; exactly one of the two is visible.
        emptyPlaceholder.setVisibility(DocumentStore.pages.size() < 1 ? View.VISIBLE : View.INVISIBLE);
        photoGrid.setVisibility(DocumentStore.pages.size() >= 1 ? View.VISIBLE : View.INVISIBLE);

        pageAdapter = new PageAdapter(photoGrid, DocumentStore.pages, this);
        layoutManager = new GridLayoutManager(this, 2);
        photoGrid.setLayoutManager(layoutManager);
        photoGrid.setAdapter(pageAdapter);

        // The touch helper is created from a callback over the same adapter and attached to the
        // grid, which lets onStartDrag start drags on its items.
        PageTouchCallback callback = new PageTouchCallback(pageAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(photoGrid);

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide);
        // Hiding the view when the animation ends, rather than at its start, lets the slide-out
        // play; toggleShareView then sees INVISIBLE and shows the panel again on the next toggle.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Must be set before the share view gets its host and before setListeners or any dialog
        // uses it.
        currentActivity = this;

        shareView = (ShareView) findViewById(R.id.shareView);

        shareView.hostActivity = currentActivity;
        shareView.shareName = "Test name";

        documentNameView = (TextView) findViewById(R.id.doc_info_layout).findViewById(R.id.documentName);
        documentDateView = (TextView) findViewById(R.id.doc_info_layout).findViewById(R.id.documentDate);
        documentName = AppPaths.currentDocumentName;
        documentNameView.setText(documentName);
        // Throws if documentId is outside ArchiveManager.documents, for example when the intent
        // was null and the archive is empty.
        documentDateView.setText(ArchiveManager.documents.get(documentId).getDate());

        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_document_3, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back first closes an open add menu, then an open share panel, and only then returns to the
     * archive screen and finishes; the first two cases return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addMenu != null && addMenu.isOpened()) {
                addMenu.close(true);
                return false;
            }
            else if(shareView != null && shareView.getVisibility() == View.VISIBLE) {
                toggleShareView(true, "");
                return false;
            }
            else
            {
                this.startActivity(new Intent(this, ArchiveActivity.class));
                this.finish();
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items reuse the same launchers as the bottom buttons; any other item falls
        // through to the superclass.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        switch(id){
            case R.id.ocrMenu:
                start_multipageocr_btn_implementation();
                return true;
            case R.id.share:
                ShareView.pageScope = ShareView.selectedPageScope;
                toggleShareView(true, "");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Share targets are refreshed and the share grid is rebuilt on every resume, so the grid
     * reflects AppData.shareTargets as of that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppData.refreshShareTargets(this);
        shareView.buildShareGrid(currentActivity, (LinearLayout) shareView.findViewById(R.id.scroll_layout), AppData.shareTargets);
    }

    /**
     * Prefills the current name with the cursor at its end. Rename passes the original name and
     * the typed text, unchanged, to renameDocumentFolder.
     */
    public void showRenameProjectDialog(final String projectNameToRename) {
        View renameDialogView = LayoutInflater.from(this).inflate(R.layout.editvaluemenutext, null);

        final EditText newNameEditText = (EditText) renameDialogView.findViewById(R.id.colorSection).findViewById(R.id.objectName);
        newNameEditText.setText(projectNameToRename);
        newNameEditText.setSelection(newNameEditText.getText().length());

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        builder.b(renameDialogView)
                .b(R.string.action_rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String newName = newNameEditText.getText().toString();
                        renameDocumentFolder(projectNameToRename, newName);
                    }
                })
                .a( R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });

        final Dialog d = builder.a();
        d.setCancelable(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        // Cleared after show() so the dialog window can take focus and input-method interaction
        // for the EditText; the keyboard is then asked to stay visible.
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
