/*
 * Stand-in for the SearchableSpinner view of the "searchablespinnerlibrary" (com.toptoche), which no
 * registry serves. Only the members the app calls: a Spinner whose tap opens a dialog with the
 * options and a search box; picking an option selects it.
 */
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends Spinner {

    private String mTitle;
    private String mPositiveButton;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPositiveButton(String text) {
        mPositiveButton = text;
    }

    @Override
    public boolean performClick() {
        final List<String> options = new ArrayList<>();
        for (int i = 0; i < getAdapter().getCount(); i++) {
            options.add(String.valueOf(getAdapter().getItem(i)));
        }
        final ArrayAdapter<String> shown = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(options));
        EditText search = new EditText(getContext());
        ListView list = new ListView(getContext());
        list.setAdapter(shown);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        // With no setTitle or setPositiveButton call, this dialog shows no title and a button with
        // null text, whereas the library's dialog falls back to its own default title and button
        // label.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(mTitle).setView(content)
                .setPositiveButton(mPositiveButton, null).show();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.clear();
                for (String option : options) {
                    if (option.toLowerCase().contains(s.toString().toLowerCase())) {
                        shown.add(option);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(options.indexOf(shown.getItem(position)));
            dialog.dismiss();
        });
        return true;
    }
}
