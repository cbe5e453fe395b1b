package com.belvalin.widgets;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses an EmailAutoCompleteTextView suggests: the typed name followed by each mail
 * group (domain) that starts with what was typed after the '@'.
 */
class EmailSuggestionAdapter extends ArrayAdapter<String> {

    private final EmailAutoCompleteTextView view;

    EmailSuggestionAdapter(EmailAutoCompleteTextView view, Context context, int resource) {
        super(context, resource);
        this.view = view;
    }

    @Override
    public int getCount() {
        return view.getList().size();
    }

    @Override
    public String getItem(int position) {
        return String.valueOf(view.getList().get(position));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> found = new ArrayList<>();
                String text = constraint == null ? "" : constraint.toString();
                int at = text.indexOf('@');
                if (text.length() > 0 && text.indexOf('@', at + 1) < 0) {
                    String name = at < 0 ? text : text.substring(0, at);
                    String domain = at < 0 ? "" : text.substring(at + 1);
                    for (Object group : new ArrayList<Object>(view.mailGroups)) {
                        String mail = String.valueOf(group).replaceFirst("^@", "");
                        if (mail.startsWith(domain) && !mail.equals(domain)) {
                            found.add(name + "@" + mail);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                view.getList().clear();
                view.getList().addAll((List<String>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
