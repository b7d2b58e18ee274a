/*
 * Adapts a list of ShareInfo targets for the share grid. getView inflates a share_item view or
 * reuses a recycled one, fills in the icon and name, and sets a click listener that passes the
 * position to the ImageButtonClick given to setButtonClick. The list is kept by reference, so its
 * contents stay with the caller.
 */
package com.jh.common.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.app.activity.R;

import java.util.List;

/**
 * The share targets of the panel's grid: icon and name; a tap reports the target's position.
 */
public class ShareAdapter extends BaseAdapter {

    public interface ImageButtonClick {
        void click(int position);
    }

    private final Context context;
    private final List<ShareInfo> infos;
    /**
     * Null until setButtonClick is called; taps are ignored while it is null.
     */
    private ImageButtonClick buttonClick;

    public ShareAdapter(Context context, List<ShareInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    /**
     * Can be set after the views exist, because each listener reads the field when it is tapped,
     * not when the view was made.
     */
    public void setButtonClick(ImageButtonClick buttonClick) {
        this.buttonClick = buttonClick;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
        }
        ShareInfo info = infos.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.share_item_icon);
        // Enterprise apps show their own icon (resId 0), the known platforms a bundled one.
        if (info.getResId() != 0) {
            icon.setImageResource(info.getResId());
        } else {
            icon.setImageDrawable(info.getResDrawable());
        }
        ((TextView) view.findViewById(R.id.share_item_name)).setText(info.getAppName());
        // The listener is replaced on every bind, so a recycled view reports its current position,
        // not the one it was first made for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClick != null) {
                    buttonClick.click(position);
                }
            }
        });
        return view;
    }
}
