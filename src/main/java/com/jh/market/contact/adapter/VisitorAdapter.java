/*
 * Shows a list of contacts as rows with an avatar, a name, a sex icon and an optional distance,
 * and keeps its own copy of the data sorted by a distance comparator. Callers pass a new list to
 * notifyAddData, which replaces the contents, sorts them and refreshes the list. getView then
 * binds each row through a ViewHolder cached in the row's tag. The touch listener has to be set
 * before rows are first inflated, because it is attached only when a row view is created. The two
 * section methods map a position to the first character of a contact's sort letters, and a
 * character back to a position, for index-style lookup.
 */
package com.jh.market.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.ContactComparatorByDistance;
import com.jh.contact.util.Constants;
import com.jh.market.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class VisitorAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; it is filled only by notifyAddData and kept sorted by distance.
     */
    private ArrayList<ContactDTO> contacts = new ArrayList<ContactDTO>();
    private ContactComparatorByDistance distanceComparator;
    /**
     * Scene of the whole adapter; distances are shown only when it equals the contact scene
     * constant.
     */
    private String sceneType;
    private Context context;
    private View.OnTouchListener itemTouchListener;

    /**
     * @param sceneType 当前的场景类型
     **/
    public VisitorAdapter(Context ctx, String sceneType) {
        this.context = ctx;
        this.sceneType = sceneType;
        distanceComparator = new ContactComparatorByDistance();
    }

    public List<ContactDTO> getList() {
    	// ArrayList.clone makes a shallow copy, so callers can change the returned list without
    	// changing the adapter's rows, but the contact objects are shared.
    	return (List<ContactDTO>) contacts.clone();
    }

    /**
     * Only rows inflated after this call get the listener; a recycled view keeps whatever listener
     * it was given when it was created.
     */
    public void setOnTochClickListener (View.OnTouchListener listener ) {
        itemTouchListener = listener;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever notifyAddData re-sorts the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.cc_visitor_item_view, null);

            holder.mIvHeader = (ImageView) convertView.findViewById(R
                    .id.iv_header);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.location = (TextView) convertView
                    .findViewById(R.id.tv_location);
            holder.vTag = convertView.findViewById(R.id.tag);
            holder.tvTag = (TextView)convertView.findViewById(R.id.tv_tag);
            convertView.setOnTouchListener(itemTouchListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactDTO contactDTO = contacts.get(position);

        // Only the first row shows the header strip with the nearby-people label. Other rows hide
        // it, which also clears the strip when a view that was once the first row is recycled.
        if (position == 0) {
            holder.vTag.setVisibility(View.VISIBLE);
            holder.tvTag.setText("附近的人");
        } else {
            holder.vTag.setVisibility(View.GONE);
        }

        String name = contactDTO.getName();
        String sex = contactDTO.getSex();
        // The displayed name falls back to the user account, then to the anonymous-user label when
        // both are empty.
        if (TextUtils.isEmpty(name)) {
            name = contactDTO 
                    .getUserAccount();
        }

        holder.name
                .setText(TextUtils.isEmpty(name) ? "匿名用户"
                        : name);
        // Any sex value other than these two exact strings, including null, hides the icon.
        if ("男".equals(sex)) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.cc_ic_male);
        } else if ("女".equals(sex)) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.cc_ic_female);
        } else {
            holder.sex.setVisibility(View.GONE);
        }


        // This local hides the field: it is the row's own scene type, while this.sceneType is the
        // adapter's.
        String sceneType = contactDTO.getSceneType();
        // Distance shows only when the adapter is in the contact scene and the row is not a
        // "squareid" entry.
        if (Constants.SCENE_TYPE_CONTACT.equals(this.sceneType) && !"squareid".equals(sceneType)) {//显示距离
            holder.location.setVisibility(View.VISIBLE);
            int distance = contactDTO.getDistance();
            // Integer division truncates to whole kilometres, e.g. 2500 gives "2公里". A negative
            // distance shows no text.
            if(distance >= 0 && distance < 1000){
            	 holder.location.setText(distance + "米");
            } else if(distance >= 1000) {
            	 holder.location.setText(distance / 1000 + "公里");
            } else {
            	 holder.location.setText("");
            }
        }else{
            holder.location.setVisibility(View.GONE);
        }

        String url = contactDTO.getUrl();
        // "squareid" rows get a fixed background instead of a loaded avatar; others load at
        // 100x100 with the default header as placeholder. A recycled row drops the other kind's
        // picture.
        if ("squareid".equals(sceneType)) {
            holder.mIvHeader.setTag(null);
            holder.mIvHeader.setImageDrawable(null);
            holder.mIvHeader.setBackgroundResource(R.drawable.cc_ic_chat_square);
        } else {
            holder.mIvHeader.setBackgroundResource(0);
            ImageLoader.load(context, holder.mIvHeader,
                    url, R.drawable.cc_user_header, 100, 100);
        }


        return convertView;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        ContactDTO contactDTO = contacts.get(position);
        if (contactDTO != null && !TextUtils.isEmpty(contactDTO.getSortLetters())) {
            // Returns the raw character code without changing case, e.g. sort letters "A..." give
            // 65. Null or empty sort letters give 0.
            return contactDTO.getSortLetters().charAt(0);
        }
        return 0;
    }

    /**
     * 根据分类首字母的Char ascii值获取其第一次出现的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan that upper-cases each first character, so section 66 matches the first row
        // whose sort letters start with "b" or "B". It returns -1 when nothing matches, including
        // on an empty list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).getSortLetters();
            if (!TextUtils.isEmpty(sortStr)) {
                char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }


    public void notifyAddData(List<ContactDTO> cons) {
        // Replaces rather than appends; null input leaves the list empty.
        contacts.clear();
        if (cons != null) {
            contacts.addAll(cons);
        }
        if (contacts.size() > 0) {
            // After sorting, position 0 is the first contact in the comparator's order, and that
            // row is the one that gets the header.
            Collections.sort(contacts, distanceComparator);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView name;
        ImageView sex;
        ImageView mIvHeader;
        TextView location;
        TextView tvTag;
        View vTag;
    }

}
