/*
 * Shows IndexDto items as text tags, using each item's notes as the label and its selected flag as
 * the view's selected state. The adapter has no click handling, so the flags change only outside
 * it, and rows pick up new values on their next bind.
 */
package com.xh.gqstu.main.view.condition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.networkapi.response.IndexDto;
import com.xh.gqstu.R;

import java.util.ArrayList;
import java.util.List;

public class WrongBookTagAdapter extends BaseAdapter {

    private Context context;
    private List<IndexDto> list;

    public WrongBookTagAdapter(Context context, List<IndexDto> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(23);
        // Counts through getList, so a null list gives a count of zero.
        int size = getList().size();
        AppMethodBeat.o(23);
        return size;
    }

    @Override
    public IndexDto getItem(int position) {
        AppMethodBeat.i(31);
        IndexDto indexDto = getItemDto(position);
        AppMethodBeat.o(31);
        return indexDto;
    }

    public IndexDto getItemDto(int position) {
        AppMethodBeat.i(26);
        IndexDto indexDto = list.get(position);
        AppMethodBeat.o(26);
        return indexDto;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppMethodBeat.i(28);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flow_wrong_book_tag, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IndexDto indexDto = getItemDto(position);
        holder.tagText.setText(indexDto.getNotes());
        // Only the view's selected state is set from the flag; any styling tied to that state
        // comes from the layout.
        holder.tagText.setSelected(indexDto.isSelected());
        AppMethodBeat.o(28);
        return convertView;
    }

    static class ViewHolder {
        TextView tagText;

        ViewHolder(View view) {
            AppMethodBeat.i(18);
            tagText = view.findViewById(R.id.tagText);
            AppMethodBeat.o(18);
        }
    }

    /**
     * Never returns null. A null list yields a new empty ArrayList that is not stored, so changes
     * to it are not kept.
     */
    public List<IndexDto> getList() {
        AppMethodBeat.i(19);
        List<IndexDto> indexDtos;
        if (list == null) {
            indexDtos = new ArrayList<>();
            AppMethodBeat.o(19);
            return indexDtos;
        }
        indexDtos = list;
        AppMethodBeat.o(19);
        return indexDtos;
    }

}
