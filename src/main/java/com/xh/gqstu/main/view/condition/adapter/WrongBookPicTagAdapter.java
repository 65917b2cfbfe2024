/*
 * Shows IndexDto items as image tags whose background comes from SelectionsConstant.getTagPic,
 * using the item's index and selected flag. A tap flips the selected flag on the IndexDto itself
 * and swaps the background at once, without notifying the adapter. getList therefore hands back
 * the same objects with their updated flags.
 */
package com.xh.gqstu.main.view.condition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.networkapi.response.IndexDto;
import com.xh.gqstu.R;
import com.xh.gqstu.main.view.condition.bean.SelectionsConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WrongBookPicTagAdapter extends BaseAdapter {

    private List<IndexDto> list;
    private Context context;

    public WrongBookPicTagAdapter(Context context, List<IndexDto> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(13);
        // The list field is read directly here; getList is the path that turns a null list into an
        // empty one.
        int size = list.size();
        AppMethodBeat.o(13);
        return size;
    }

    @Override
    public Object getItem(int position) {
        AppMethodBeat.i(32);
        IndexDto indexDto = getItemDto(position);
        AppMethodBeat.o(32);
        return indexDto;
    }

    public IndexDto getItemDto(int position) {
        AppMethodBeat.i(17);
        IndexDto indexDto = list.get(position);
        AppMethodBeat.o(17);
        return indexDto;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppMethodBeat.i(25);
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when no view is recycled. The holder is stored as the view's
            // tag so later binds skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flow_wrong_book_pic_tag, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IndexDto indexDto = getItemDto(position);
        // The AtomicInteger serves only as a mutable box that the click lambda below can capture
        // and update, since a lambda may capture only effectively final locals.
        AtomicInteger pic = new AtomicInteger(SelectionsConstant.getTagPic(indexDto.getIndex(), indexDto.isSelected()));
        holder.tagText.setBackgroundResource(pic.get());

        ViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so a recycled view always toggles the IndexDto
        // of the position it now shows. Example: tapping an unselected item sets selected to true,
        // and getTagPic is called again with true to get the new background.
        holder.tagText.setOnClickListener(v -> {
            AppMethodBeat.i(35);
            indexDto.setSelected(!indexDto.isSelected());
            pic.set(SelectionsConstant.getTagPic(indexDto.getIndex(), indexDto.isSelected()));
            finalHolder.tagText.setBackgroundResource(pic.get());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            AppMethodBeat.o(35);
        });

        AppMethodBeat.o(25);
        return convertView;
    }

    static class ViewHolder {
        TextView tagText;

        ViewHolder(View view) {
            AppMethodBeat.i(12);
            tagText = view.findViewById(R.id.tagText);
            AppMethodBeat.o(12);
        }
    }

    public List<IndexDto> getList() {
        AppMethodBeat.i(7);
        List<IndexDto> indexDtos;
        if (list == null) {
            indexDtos = new ArrayList<>();
            AppMethodBeat.o(7);
            return indexDtos;
        }
        indexDtos = list;
        AppMethodBeat.o(7);
        return indexDtos;
    }

    /**
     * 设置标签
     *
     * @param list
     */
    public void setList(List<IndexDto> list) {
        // Replaces the list reference only; the adapter is not notified here.
        this.list = list;
    }
}
