/*
 * Works the same as the yellow-highlight suggestion adapter but with a dark row layout and a
 * different fixed highlight colour. Each suggestion is drawn with every case-insensitive, literal
 * occurrence of the stored keyword coloured. setKeyWord must supply a non-null keyword before
 * binding, since it is lowercased on every bind. A tap on a row is reported through onItemClick
 * with the holder and the row view.
 */
package com.ixrorel.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.search.TipBean;
import com.ixrorel.app.library.BaseAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTipsBlackAdapter extends BaseAdapter<TipBean, SearchTipsBlackAdapter.TipViewHolder> {

    /**
     * Read on each bind; changing it does not redraw visible rows by itself.
     */
    private String keyWord;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new TipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tip_black, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(TipViewHolder holder, int position) {
       // The highlight colour is fixed here rather than passed in, and the keyword is whatever
       // setKeyWord stored last.
       holder.mTextView.setText(matcherSearchTitle(Color.parseColor("#FFE20B"),getItem(position).getTips(),keyWord));
    }


    /**
     * The holder is package-private, unlike the public holder in the other suggestion adapter. Its
     * constructor wires the row-level click.
     */
    class TipViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextView;

        TipViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_tip);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(TipViewHolder.this, itemView);
                }
            });

        }
    }

    /**
     * The caller must notify the adapter after changing the keyword for bound rows to update.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * 通过正则表达式来匹配字符串
     *
     * @param color 需要高亮多颜色
     * @param text  文本
     * @param msg   需要高亮的字符串
     * @return SpannableString
     */
    private SpannableString matcherSearchTitle(int color, String text, String msg) {
        // The original text keeps its casing for display. Matching runs on lowercased copies, and
        // their match offsets are applied back onto this span.
        SpannableString spannableString = new SpannableString(text);
        text = text.toLowerCase();
        msg = msg.toLowerCase();

        ForegroundColorSpan foregroundColorSpan;
        // Quoting makes regex metacharacters in the keyword literal. find() resumes after each
        // match, so matches never overlap: "aa" in "aaa" colours only 0–2.
        Pattern pattern = Pattern.compile(Pattern.quote(msg));
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Each match needs its own span instance; reusing one would leave only the last range
            // coloured.
            foregroundColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

}
