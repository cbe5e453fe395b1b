package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvalin.R;
import com.belvalin.dialog.base.BaseDialog;
import com.belvalin.host.Language;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.simple.mvp.BaseView;

/**
 * List of the app languages, each in its own script, with the current one checked. A pick either
 * goes to the OnLanguageSelectedListener or, when a LanguageListener is set instead, switches the
 * app language through a LanguagePresenter that reports to that listener. Picking the current
 * language only closes the dialog.
 */
public class LanguageDialog extends BaseDialog implements BaseView {
    private final Language[] languages = Language.values();
    private OnLanguageSelectedListener selectListener;
    private LanguagePresenter.LanguageListener languageListener;
    private LanguagePresenter presenter;

    public LanguageDialog(Context context) {
        super(context, R.style.share_dialog_style);
        backCancelable = touchCancelable = true;

        String[] names = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            names[i] = languages[i].getDisplayName();
        }

        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        String current = LanguageManager.getInstance().getLanguage(context);
        for (int i = 0; i < languages.length; i++) {
            if (codeOf(languages[i]).equalsIgnoreCase(current)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onLanguagePicked(codeOf(languages[position]));
            }
        });
        setContentView(listView);
    }

    private static String codeOf(Language language) {
        return language.name().toLowerCase();
    }

    private void onLanguagePicked(String language) {
        if (language.equalsIgnoreCase(LanguageManager.getInstance().getLanguage(getContext()))) {
            dismiss();
            return;
        }

        if (selectListener != null) {
            selectListener.onLanguageSelected(language);
        } else if (languageListener != null) {
            if (presenter == null) {
                presenter = new LanguagePresenter();
                presenter.attach(getContext(), this);
            }
            presenter.setLanguageListener(languageListener);
            presenter.changeLanguage(language);
        } else {
            dismiss();
        }
    }

    public void setOnSelectListener(OnLanguageSelectedListener listener) {
        this.selectListener = listener;
    }

    public void setLanguageListener(LanguagePresenter.LanguageListener listener) {
        this.languageListener = listener;
    }

    public void setListener(LanguagePresenter.LanguageListener listener) {
        setLanguageListener(listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String language);
    }
}
