/*
 * Shows a share screen for a set of document pages. It reads the page ids and the request source
 * from the launching intent and closes at once if either is missing. Installed apps that handle
 * ACTION_SEND are gathered into shareTargets: an SD card entry comes first, then a fixed set of
 * preferred apps, then the rest sorted. Each target is laid out in a grid of fixed-width rows, and
 * each page gets a toggle item in a horizontal strip. Toggling an item, select-all and reset each
 * recount the active items and rewrite the count label. The views are built in onCreate before
 * setupListeners runs, because the listeners read horizontal_items and scroll_items.
 */
package com.alreno.photoscannerpdftrial.ForShareDocuments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppPaths;
import com.alreno.photoscannerpdftrial.ShareTarget;
import com.alreno.photoscannerpdftrial.UI.CustomTouchListener;
import com.alreno.photoscannerpdftrial.UI.ShareGridItemIV;
import com.alreno.photoscannerpdftrial.UI.ShareScrollItemIV;
import com.alreno.photoscannerpdftrial.UI.ViewExpandAnimator;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDocumentActivityNew extends Activity {

    /**
     * Where the screen was opened from; onCreate picks the default document name from it, with the
     * two all-images sources and the two one-image sources sharing a name.
     */
    public enum ShareSource {MAIN_MENU_ALL_IMAGES, MAIN_MENU_ONE_IMAGE, PAGER_ONE_IMAGE, PAGER_ALL_IMAGES, SHARE_VIEW}

    /**
     * Ordered as SD card entry, then preferred apps in collectPreferredTargets order, then the
     * remaining apps sorted by ShareTargetComparator.
     */
    ArrayList<ShareTarget> shareTargets = new ArrayList<>();

    private EditText DocName_et;
    private Spinner format_spinner, quality_spinner;
    private RelativeLayout open_rl;
    private TextView selected_count_tv, select_all_tv, reset_tv;

    /**
     * One page item per entry of Pages_ids, in the same order; each item's ShareScrollItemIV holds
     * its selected state, which countSelected reads.
     */
    private RelativeLayout[] horizontal_items;

    /**
     * Grid slot for each share target, indexed like shareTargets; padding slots in the last row
     * are left out.
     */
    private LinearLayout[] scroll_items;
    private int[] Pages_ids;
    private ShareSource came_for;

    private ViewExpandAnimator TVanimator = new ViewExpandAnimator();

    private AlertDialog current_dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long test_time = System.currentTimeMillis();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Pages_ids = extras.getIntArray("page ids");
            came_for = (ShareSource) extras.getSerializable("came for");
            // Both extras are required, so the activity finishes before setContentView when either
            // is absent.
            if (Pages_ids==null || came_for==null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        setContentView(R.layout.sharedocumentactivity_new);

        // Targets must be loaded first, because buildScrollLayers sizes its rows from
        // shareTargets.
        loadShareTargets();


        LinearLayout gridLayout = findViewById(R.id.scroll_layout);
        buildScrollLayers(this, gridLayout, shareTargets);
        LinearLayout horizontalLinearLayout = findViewById(R.id.horizontal_scroll_layout);
        buildHorizontalItems(this, horizontalLinearLayout, Pages_ids);

        DocName_et = findViewById(R.id.DocName_et);

        format_spinner = findViewById(R.id.format_spinner);
        quality_spinner = findViewById(R.id.quality_spinner);

        open_rl = findViewById(R.id.open_rl);

        selected_count_tv = findViewById(R.id.selected_count_tv);
        select_all_tv = findViewById(R.id.select_all_tv);
        reset_tv = findViewById(R.id.reset_tv);

        // Every page item starts active, so the first count equals the number of page ids.
        updateSelectedCountText(Pages_ids.length);

        switch (came_for) {
            case MAIN_MENU_ALL_IMAGES:
            case PAGER_ALL_IMAGES:
                DocName_et.setText("The Name");
                break;
            case PAGER_ONE_IMAGE:
            case MAIN_MENU_ONE_IMAGE:
                DocName_et.setText("The Name 1");
                break;

            case SHARE_VIEW:
                DocName_et.setText("The Name 2");
                break;
        }

        // The format spinner's position is read in onActivityResult, where position 0 selects the
        // default format path.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getBaseContext(),
                R.array.formats_array,
                R.layout.spinner_item_share_activity);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        format_spinner.setAdapter(adapter1);

        ArrayList<String> quality_values = new ArrayList<>();
        quality_values.add("The Best");
        quality_values.add("Optimal");
        quality_values.add("Minimal");
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(ShareDocumentActivityNew.this,
                R.layout.spinner_item_share_activity,
                quality_values);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quality_spinner.setAdapter(adapter2);

        setupListeners();

        AppData.logError(AppData.logTag, "init ShareDocumentActivityNew time = " + (System.currentTimeMillis() - test_time));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any dialog still on screen is closed whatever the result code.
        if (current_dialog != null && current_dialog.isShowing()) {
            current_dialog.dismiss();
        }

        if (resultCode == RESULT_OK) {
            String path;
            // Position 0 maps to the default format path and every other position to the alternate
            // one.
            if (format_spinner.getSelectedItemPosition() == 0) {
                path = AppPaths.defaultFormatPath;
            } else {
                path = AppPaths.alternateFormatPath;
            }
        }

    }

    private void loadShareTargets() {
        long t = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "test");
        intent.setType("*/*");

        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> appOnMobile = packageManager.queryIntentActivities(intent, 0);

        ArrayList<ShareTarget> priorities_apps = new ArrayList<>();

        for (ResolveInfo resolveInfo : appOnMobile) {
            ShareTarget target = new ShareTarget(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.loadIcon(packageManager), resolveInfo);

            // Preferred apps are held apart so they can be placed ahead of the sorted list.
            if (!isPreferredTarget(target.label)) shareTargets.add(target);
            else priorities_apps.add(target);
        }

        // Only non-preferred targets are sorted; the preferred ones keep the order built by
        // collectPreferredTargets.
        Collections.sort(shareTargets, new ShareTargetComparator());

        ArrayList<ShareTarget> ordered_priorities_apps = collectPreferredTargets(priorities_apps);
        // Inserting at index 0 puts the preferred apps before the sorted rest.
        shareTargets.addAll(0, ordered_priorities_apps);
        // The SD card entry is inserted at index 0 after the preferred apps, so it ends up first.
        // Its null ResolveInfo marks it as having no app, and ShareView.buildShareGrid shows a
        // not-installed toast for such a target. The themed getDrawable overload exists only from
        // Lollipop.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            addSdCardTarget(shareTargets);
        else
            shareTargets.add(0,new ShareTarget("SD card", getResources().getDrawable(R.drawable.sdcardshare), null));

        AppData.logError(AppData.logTag, "Packages info getting time = " + (System.currentTimeMillis() - t));
    }

    private void setupListeners()
    {
        reset_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the items change, the label is recounted from the items themselves rather
                // than set to zero.
                deselectAll();
                updateSelectedCountText(countSelected());
            }
        });

        select_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recounts after selecting, which gives the number of page items.
                selectAll();
                updateSelectedCountText(countSelected());
            }
        });

        format_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        quality_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Holds the adapter seen on the previous call; a differing adapter means this call is
            // the automatic first selection.
            protected Adapter initialAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // the first call after an adapter is set is only remembered
                    if (initialAdapter != parent.getAdapter()) {
                        initialAdapter = parent.getAdapter();
                        return;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void deselectAll()
    {
        for (int i = 0; i < horizontal_items.length; i++) {
            ShareScrollItemIV iv = horizontal_items[i].findViewById(R.id.iv);
            iv.setActiveState(false);
            RelativeLayout itemLayout = (RelativeLayout) iv.getParent();
            // Inactive items are dimmed to 30% opacity; selectAll and the item click listener
            // restore full opacity.
            itemLayout.setAlpha(0.3f);
        }
    }
    private void selectAll()
    {
        for (int i = 0; i < horizontal_items.length; i++) {
            ShareScrollItemIV iv = horizontal_items[i].findViewById(R.id.iv);
            iv.setActiveState(true);
            RelativeLayout itemLayout = (RelativeLayout) iv.getParent();
            itemLayout.setAlpha(1f);
        }
    }

    private void buildScrollLayers(Activity owner, LinearLayout parent, ArrayList<ShareTarget> targets)
    {
        LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sized to the target count, so padding slots in the last row have no entry.
        scroll_items = new LinearLayout[targets.size()];
        // This inflated row is only a template for counting slots per row and is never added to
        // the screen.
        LinearLayout layoutChild = (LinearLayout) inflater.inflate(R.layout.share_grid_layer, null);

        int layersCount = layoutChild.getChildCount();
        // Rows needed is the ceiling of targets over slots per row; for example, 10 targets in
        // 4-slot rows give 10/4 = 2 rows plus one for the remainder of 2, so 3 rows.
        int layersX = ((targets.size() % layersCount == 0) ? targets.size() / layersCount : (targets.size() / layersCount) + 1);

        for (int i = 0; i < layersX; i++) {
            LinearLayout parentChild = (LinearLayout) inflater.inflate(R.layout.share_grid_layer, null);
            parent.addView(parentChild, i);
            for (int j = 0; j < layoutChild.getChildCount(); j++) {
                RelativeLayout frameLayout = (RelativeLayout) parentChild.getChildAt(j);
                LinearLayout hsl_ll = (LinearLayout)frameLayout.getChildAt(0);

                if ((i * layoutChild.getChildCount() + j) >= targets.size()) {
                    // INVISIBLE rather than GONE keeps the empty slot's space, so the last row's
                    // items stay aligned with the rows above.
                    hsl_ll.setVisibility(View.INVISIBLE);
                } else {
                    // The flat index row * slotsPerRow + slot maps each grid cell back to its
                    // position in targets.
                    scroll_items[i * layoutChild.getChildCount() + j] = hsl_ll;
                    ShareGridItemIV imageToInsert = hsl_ll.findViewById(R.id.iv);
                    TextView textView = hsl_ll.findViewById(R.id.tv);
                    textView.setText(targets.get(i * layoutChild.getChildCount() + j).label);

                    imageToInsert.setImageDrawable(targets.get(i * layoutChild.getChildCount() + j).icon);
                    hsl_ll.setOnTouchListener(scrollItemTouchListener);

                }
            }
        }
    }

    private void buildHorizontalItems(Activity owner, LinearLayout parent, int[] Pages_ids){
        LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A page id array of length 0 leaves the strip empty and the count at 0.
        int count = Pages_ids.length;
        horizontal_items = new RelativeLayout[Pages_ids.length];
        for (int i = 0; i < Pages_ids.length; i++) {
            RelativeLayout kid = (RelativeLayout) inflater.inflate(R.layout.share_item, null);
            View arrows_left = inflater.inflate(R.layout.share_add_item, null);
            View arrows_right = inflater.inflate(R.layout.share_add_item, null);
            // Each page occupies three children in order: left arrow, page item, right arrow; for
            // page i these sit at indices 3i, 3i+1 and 3i+2.
            parent.addView(arrows_left, i*3);
            parent.addView(kid, i*3 + 1);
            parent.addView(arrows_right, i*3 + 2);
            horizontal_items[i] = kid;

            kid.setOnClickListener(itemClickListener);

            ShareScrollItemIV imageView = kid.findViewById(R.id.iv);
            imageView.setActiveState(true);
            TextView number_tv = kid.findViewById(R.id.number_tv);
            // Shows the id plus one, so page id 0 is labelled 1.
            number_tv.setText(String.valueOf(Pages_ids[i] + 1));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addSdCardTarget(ArrayList<ShareTarget> shares)
    {
        shares.add(0,new ShareTarget("SD card", getResources().getDrawable(R.drawable.sdcardshare,getBaseContext().getTheme()), null));
    }

    private boolean isPreferredTarget(String appTitle)
    {
        // Most names must match the whole label exactly, but Dropbox and Evernote only need to
        // appear anywhere in it.
        return appTitle.contentEquals("Gmail") || appTitle.contentEquals("Viber")
                || appTitle.contentEquals("Skype")
                || appTitle.contentEquals("OneDrive") || appTitle.contentEquals("Drive")
                || appTitle.contentEquals("Bluetooth") || appTitle.contentEquals("Android Beam")
                || appTitle.contentEquals("Mail") || appTitle.contains("Dropbox")
                || appTitle.contains("Evernote");
    }

    private int countSelected()
    {
        int selected_count=0;
        for (int i = 0; i < horizontal_items.length; i++) {
            ShareScrollItemIV iv = horizontal_items[i].findViewById(R.id.iv);
            if (iv.getActiveState())
                selected_count++;
        }
        return selected_count;
    }

    private void updateSelectedCountText(int selected_count)
    {
        String now_text = selected_count_tv.getText().toString();
        // Keeps the label up to its last space and replaces the rest with the count, for example
        // "Selected: 2" with count 5 becomes "Selected: 5". The label must already contain a
        // space: with none, lastIndexOf returns -1 and substring throws.
        String substr = now_text.substring(0, now_text.lastIndexOf(" "));
        String new_text = substr + " " + selected_count;
        selected_count_tv.setText(new_text);
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShareScrollItemIV iv = (ShareScrollItemIV) view.findViewById(R.id.iv);
            // Flips the tapped page's state, matches its opacity to it, then refreshes the count.
            iv.setActiveState(!iv.getActiveState());
            RelativeLayout itemLayout = (RelativeLayout) iv.getParent();
            itemLayout.setAlpha(iv.getActiveState()?1.0f:0.3f);
            updateSelectedCountText(countSelected());
        }
    };

    private final CustomTouchListener scrollItemTouchListener = new CustomTouchListener(new CustomTouchListener.OnActionUp() {
        @Override
        public void ActionUp(View v) {
            // With no page selected, sharing is refused with a toast.
            if(countSelected()==0){
                ToastUtils.show(ShareDocumentActivityNew.this, R.string.nothing_to_select);
                return;
            }
            for(int i=0; i<scroll_items.length; i++)
            {
                if(v.equals(scroll_items[i]))
                    break;
            }

        }
    });

    /**
     * Returns only the first label that matches, so a second app with the same name is not picked
     * by the search. When fully is true the label must equal title; otherwise it only has to
     * contain it.
     */
    private MatchResult findTargetIndex(ArrayList<ShareTarget> list, String title, boolean fully){
        for (int i = 0; i < list.size(); i++) {
            if (fully?list.get(i).label.contentEquals(title):list.get(i).label.contains(title))
                return new MatchResult(i, true);
        }
        return new MatchResult(-1, false);
    }

    /**
     * Pairs a list index with a found flag. A failed search has index -1, so matched must be
     * checked before the index is used.
     */
    private class MatchResult{
        int i;
        boolean matched;

        MatchResult(int index, boolean m){
            i = index;
            matched = m;
        }
    }

    /**
     * Builds the preferred list in this fixed order, skipping any name with no match. "ES Sender"
     * is searched here but is not accepted by isPreferredTarget, so it is never in the input list.
     * Any accepted target not picked by a search follows the searched ones in its original order.
     */
    private ArrayList<ShareTarget> collectPreferredTargets(ArrayList<ShareTarget> list)
    {
        ArrayList<ShareTarget> preferred = new ArrayList<>();
        List<MatchResult> matches = new ArrayList<>();
        matches.add(findTargetIndex(list, "Gmail", true));
        matches.add(findTargetIndex(list, "Dropbox", false));
        matches.add(findTargetIndex(list, "Evernote", false));
        matches.add(findTargetIndex(list, "OneDrive", true));
        matches.add(findTargetIndex(list, "Drive", true));
        matches.add(findTargetIndex(list, "Skype", true));
        matches.add(findTargetIndex(list, "Viber", true));
        matches.add(findTargetIndex(list, "Bluetooth", true));
        matches.add(findTargetIndex(list, "Android Beam", true));
        matches.add(findTargetIndex(list, "Mail", true));
        matches.add(findTargetIndex(list, "ES Sender", true));
        // Marks indices already placed so no target is added twice. For example, from [Mail,
        // Gmail, Dropbox Paper] the searches hit Gmail at 1, Dropbox at 2 and Mail at 0, giving
        // [Gmail, Dropbox Paper, Mail].
        boolean[] taken = new boolean[list.size()];
        for (int i = 0; i < matches.size(); i++) {
            if (matches.get(i).matched && !taken[matches.get(i).i]) {
                taken[matches.get(i).i] = true;
                preferred.add(list.get(matches.get(i).i));
            }
        }
        for (int j = 0; j < list.size(); j++) {
            if (!taken[j])
                preferred.add(list.get(j));
        }
        return preferred;
    }
}
