/*
 * Lists Uris as rows that show each Uri's last path segment and the same book icon. setUris swaps
 * in the whole list and redraws, and each row is inflated fresh on every call.
 */
package org.vudroid.core.presentation;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.R;

import java.util.Collections;
import java.util.List;

public class UriBrowserAdapter extends BaseAdapter
{
    private List<Uri> uris = Collections.emptyList();

    @Override
    public int getCount()
    {
        return uris.size();
    }

    @Override
    public Uri getItem(int i)
    {
        return uris.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.browseritem, viewGroup, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.browserItemIcon);

        final Uri uri = uris.get(position);
        ((TextView) view.findViewById(R.id.browserItemText)).setText(uri.getLastPathSegment());
        imageView.setImageResource(R.drawable.book);

        return view;
    }

    public void setUris(List<Uri> uris)
    {
        // The list given is kept as is, not copied, and replaces the previous one.
        this.uris = uris;
        notifyDataSetInvalidated();
    }
}
