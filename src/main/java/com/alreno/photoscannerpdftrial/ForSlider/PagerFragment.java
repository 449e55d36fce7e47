/*
 * One slider page: the fragment keeps its page number in its arguments, and onCreateView builds a
 * PagerView that shows that document's bitmap or a default icon. The view is entered in
 * PagerStateAdapter's static map under the page number. The HQ loader and the touch listener later
 * find it through that map.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppPaths;

import java.io.File;

public class PagerFragment extends Fragment {

    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

    public int pageNumber;

    /**
     * Storing the page in the arguments bundle lets onCreate read it back after the fragment is
     * recreated from saved state.
     */
    static PagerFragment newInstance(int page) {
        PagerFragment pageFragment = new PagerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public View getView() {
        Log.e("adapter", "getView call");
        // Reads the static pager from PagerActivity, which must already be set when this is
        // called.
        Log.e("adapter", Integer.toString(PagerActivity.pager.getCurrentItem()));
        return super.getView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_fragment, null);
        final PagerView tv0 = (PagerView) view.findViewById(R.id.pagerView);
        String path = String.format(AppPaths.textFolder + "%03d.txt", pageNumber);
        File ff = new File(path);
        int tempbool = 0;
        // fall back to the default icon when the page is not in the document list
        if (DocumentStore.documents == null || pageNumber < 0 || pageNumber >= DocumentStore.documents.size()) tempbool = 1;
        tv0.privateBMP = tempbool == 0 ? DocumentStore.documents.get(pageNumber).getBitmap() : BitmapFactory.decodeResource(getResources(), R.drawable.originalfiltericon);
        Log.e("adapter", "create curr view");
        tv0.progressBar = (ProgressBar) view.findViewById(R.id.pb_pager_fragment);
        // Cleared so that the view's first onDraw runs initPars against the bitmap just assigned.
        tv0.initiated = false;
        tv0.setID(pageNumber);
        tv0.invalidate();
        // Overwrites any view registered earlier under the same page number, so later lookups
        // reach this newest view.
        PagerStateAdapter.registeredFragments.put(String.valueOf(pageNumber), tv0);
        tv0.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                try{
                    // The view is looked up at touch time, not captured; if it was removed from
                    // the map, get returns null and the resulting exception is caught below.
                    return PagerStateAdapter.get(pageNumber).forTouchListener(arg1);
                } catch (Exception e){
                    e.printStackTrace();
                    AppData.logError(AppData.logTag, "error in fragment touch listener!");
                }
                // Returning true consumes the event even after a failure.
                return true;
            }
        });
        return view;
    }

}
