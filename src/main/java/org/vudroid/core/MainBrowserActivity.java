/*
 * Lists directories and files by extension, imports the files the user picks as documents, and
 * opens the result in the document screen. The static extensionToActivity map drives the filter
 * from createFileFilter, and the wantShow methods switch which file type it lets through.
 * importJPGs and importPDFs turn picked paths into imports, and the import callbacks call
 * openDocument, which posts the start of DocumentActivity to the UI thread. showDocument resolves
 * a single Uri, passes a PDF on to importPDFs and then closes this screen.
 */
package org.vudroid.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;

import org.vudroid.core.utils.PathFromUri;

import app.pdfexport.ImageImporter;
import app.pdfexport.PdfImporter;
import app.scan.ToastHelper;
import documents.ArchiveItem;
import documents.DocumentFolder;

public class MainBrowserActivity extends BaseBrowserActivity {

    /**
     * Only the keys are read, by the filter, as extensions without a dot. Every value put in the
     * shown code is MainBrowserActivity.class. The map is static, so a switch made by one caller
     * holds for every browser created later.
     */
    public static HashMap<String, Class<? extends Activity>> extensionToActivity = new HashMap<>();

    /**
     * Keeping the last toast lets a new message cancel it instead of waiting in line behind it.
     */
    Toast currentToast;
    private void showMessage(final String mes, int MesGravity, int LENGHT){
        if(currentToast != null) currentToast.cancel();
        currentToast = Toast.makeText(getBaseContext(), mes, LENGHT);
        currentToast.setGravity(MesGravity, 0, 0);
        currentToast.show();
    }

     /**
      * Dropping the three managed keys leaves the filter accepting directories, plus files of any
      * other key still in the map.
      */
     public static void showOnlyDirectories(){
         if(extensionToActivity.containsKey("pdf")) extensionToActivity.remove("pdf");
         if(extensionToActivity.containsKey("jpg")) extensionToActivity.remove("jpg");
         if(extensionToActivity.containsKey("txt")) extensionToActivity.remove("txt");
    }
     /**
      * Each wantShow method removes the other two managed keys and adds its own. For example,
      * after this call "scan.jpg" is listed and "scan.pdf" is not.
      */
     public static void wantShowJPG(){
        if(extensionToActivity.containsKey("pdf")) extensionToActivity.remove("pdf");
        if(extensionToActivity.containsKey("txt")) extensionToActivity.remove("txt");
        if(!extensionToActivity.containsKey("jpg")) extensionToActivity.put("jpg", MainBrowserActivity.class);
    }
     public static void wantShowPDF(){
        if(extensionToActivity.containsKey("jpg")) extensionToActivity.remove("jpg");
        if(extensionToActivity.containsKey("txt")) extensionToActivity.remove("txt");
        if(!extensionToActivity.containsKey("pdf")) extensionToActivity.put("pdf", MainBrowserActivity.class);
    }
     public static void wantShowTXT(){
        if(extensionToActivity.containsKey("pdf")) extensionToActivity.remove("pdf");
        if(extensionToActivity.containsKey("jpg")) extensionToActivity.remove("jpg");
        if(!extensionToActivity.containsKey("txt")) extensionToActivity.put("txt", MainBrowserActivity.class);
    }
    

    @Override
    protected FileFilter createFileFilter()
    {
        return new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // The endsWith test is case-sensitive, so "IMG.JPG" does not match the key "jpg".
                for (String extension : extensionToActivity.keySet())
                {
                    if (file.getName().endsWith("." + extension))
                    {
                        return true;
                    }
                }
                // Directories pass whatever the keys are, so the user can still navigate while
                // only one file type is shown.
                return file.isDirectory();
            }
        };
    }


   
    
    
    @Override
    protected void importJPGs(final ArrayList<File> list) {
        final ArrayList<String> listForImport = new ArrayList<>();
        for (File file : list) {
            Uri uri = Uri.fromFile(file);
            String path = PathFromUri.retrieve(getContentResolver(), uri);
            listForImport.add(path);
        }
        // Stops here on an empty selection, because the first path starts the project and get(0)
        // would throw.
        if (listForImport.isEmpty()) return;
        // The images become the pages of one new document, which opens after its last page.
        ImageImporter.importImageAsProject(listForImport.get(0), new ImageImporter.ImportListener() {
            @Override
            public void onFinishImport(final ArchiveItem document) {
                // With a single image there are no follow-up imports, so the document opens here.
                // Otherwise the callback of the last loop index opens it.
                if (listForImport.size() == 1) openDocument(document);
                // The remaining images are all started from the first import's callback. Opening
                // is tied to the import started last, not to whichever one reports last.
                for (int i = 1; i < listForImport.size(); i++) {
                    final boolean last = i == listForImport.size() - 1;
                    // The cast throws ClassCastException if the first import delivers an
                    // ArchiveItem that is not a DocumentFolder.
                    ImageImporter.importImage((DocumentFolder) document, listForImport.get(i), new ImageImporter.ImportListener() {
                        @Override
                        public void onFinishImport(ArchiveItem item) {
                            if (last) openDocument(document);
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void importPDFs(final ArrayList<File> list) {
        final ArrayList<String> listForImport = new ArrayList<>();
        for (File file : list) {
            Uri uri = Uri.fromFile(file);
            String path = PathFromUri.retrieve(getContentResolver(), uri);
            listForImport.add(path);
        }
        // The document of the last PDF opens once it is imported; a failed import opens nothing.
        for (int i = 0; i < listForImport.size(); i++) {
            // Each PDF becomes its own document. For three files only index 2 opens its result,
            // and the other two are only imported.
            final boolean last = i == listForImport.size() - 1;
            PdfImporter.importPdf(listForImport.get(i), new PdfImporter.PdfImportListener() {
                @Override
                public void onFinishImport(ArchiveItem item) {
                    if (last) openDocument(item);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Called on the importer's thread; the document screen is started from the UI thread with the
     * extras the archive passes for a new import.
     */
    private void openDocument(final ArchiveItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainBrowserActivity.this, DocumentActivity.class);
                // The extra holds the simple class name, "MainBrowserActivity".
                intent.putExtra("came_from", MainBrowserActivity.class.getSimpleName());
                intent.putExtra("doc_path", item.getPath());
                startActivity(intent);
            }
        });
    }



    @Override
    protected void showDocument(Uri uri)
    {
        String pdfPath = PathFromUri.retrieve(getContentResolver(), uri);
        // A Uri that resolves to no path falls through to the long toast at the top of the screen.
        if(pdfPath != null) {
            // Any path ending in "pdf" is opened as a document; every other resolved path only
            // shows a hint.
            if(pdfPath.endsWith("pdf"))
                importPDFs(new ArrayList<>(java.util.Collections.singletonList(new File(pdfPath))));
            else{
                Context context = getBaseContext();
                ToastHelper.showTextMessage(context, context.getString(R.string.messageSelectFromPDF));
            }
        }
        else showMessage(getApplicationContext().getResources().getString(R.string.messageNullStringPath),
                Gravity.TOP, Toast.LENGTH_LONG);

        // finish runs on every branch, right after any import has only been started. The document
        // screen is launched later from the import callback.
        finish();

    }

}
