/*
 * Base screen for keyword searches. onPrepare reads the news source extra, binds the views,
 * installs the fragment from createResultFragment, attaches a SearchNewsPresenter and then calls
 * onSearchReady. The action view or the Enter key runs doSearch, which URL-encodes the input into
 * keyword, disables the action view and calls searchKeyword; showNewsResults or showMediaResults
 * re-enable it. Emptying the input, by typing or with the clear button, clears the results and
 * cancels a running search. Subclasses supply the fragment and the search, cancel and clear steps.
 */
package com.belvalin.mvp.ui.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.statistics.Analytics;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.BaseActivity;
import com.belvalin.mvp.ui.search.news.SearchNewsPresenter;
import com.belvalin.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

/**
 * 抽象搜索的接口
 */
public abstract class BaseSearchActivity extends BaseActivity implements View.OnClickListener,
                                                                         View.OnKeyListener,
                                                                         SearchResultView {

    /**
     * Holds the activity only weakly, so the input's listener does not keep it alive, and ignores
     * events once the activity is gone or finishing.
     */
    static class TextChangeListener implements TextWatcher {
        WeakReference<BaseSearchActivity> activityRef;

        public TextChangeListener(BaseSearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BaseSearchActivity activity = activityRef.get();
            if(activity != null && !activity.isFinishing()) {
                activity.onSearchTextChanged(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            BaseSearchActivity activity = activityRef.get();
            if(activity != null && !activity.isFinishing()) {
                // Strips spans that change text metrics, such as size or typeface spans in pasted
                // text, so the input keeps its own styling; other spans stay.
                CharacterStyle[] spans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
                int length = spans.length;
                for(int i = 0; i < length; i++) {
                    s.removeSpan(spans[i]);
                }
            }
        }
    }

    protected EditText searchInput;
    protected SearchNewsPresenter presenter;
    /**
     * URL-encoded form of the last submitted text, not the raw input; it stays empty until the
     * first search.
     */
    protected String keyword = "";
    protected String newsSource;
    private ImageView clearButton;
    private TextView searchAction;
    private View backButton;
    /**
     * True from doSearch until results arrive or a reset; resetSearch calls cancelSearch only
     * while it is set.
     */
    private boolean searching = false;
    TextWatcher textWatcher;

    @Override
    protected void onPrepare() {
        // parse news source
        readNewsSource();
        // bind views
        bindViews();
        // show list
        showSearchFragment();
        // presenter
        initPresenter();

        onSearchReady();
    }

    /**
     * The clear button shows only for non-empty text. Empty text resets the search, and any other
     * text goes to onKeywordChanged, which does nothing here.
     */
    private void onSearchTextChanged(CharSequence s) {
        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        if(TextUtils.isEmpty(s)) {
            resetSearch();
        } else {
            onKeywordChanged(s.toString());
        }

    }

    protected void onKeywordChanged(String keyword) {
    }

    private void readNewsSource() {
        Intent intent = getIntent();
        newsSource = intent.getStringExtra("news_source");
        if (TextUtils.isEmpty(newsSource)) {
            newsSource = "search";
        }
    }

    private void showSearchFragment() {
        Fragment fragment = createResultFragment();
        getSupportFragmentManager().beginTransaction().replace (
                                      R.id.search_news_container, fragment).commit();
    }

    private void initPresenter() {
        presenter = new SearchNewsPresenter();
        presenter.attach(this, this);
    }

    /**
     * Blank input is ignored. The action view stays unclickable until stopSearching or
     * resetSearch, so a second tap on it cannot start another request while one is pending.
     */
    private void doSearch() {
        String keyword = searchInput.getText().toString();
        if(TextUtils.isEmpty(keyword)) {
            return;
        }
        // Input "a b" is stored and searched as "a+b".
        this.keyword = encodeKeyword(keyword);
        searchAction.setClickable(false);
        hideKeyboard();
        searching = true;
        searchKeyword(this.keyword);
        Analytics.logEvent(getApplicationContext(), "fb_mobile_search");
    }

    /**
     * Clears the results and re-enables the action view every time, but sends a cancel only for a
     * search that is still running.
     */
    private void resetSearch() {
        searchAction.setClickable(true);
        clearResults();
        if(searching) {
            searching = false;
            cancelSearch();
        }
    }

    /**
     * Encodes as UTF-8 form data. If the charset were unsupported, the raw text would be returned
     * after the stack trace is printed.
     */
    protected String encodeKeyword(String keyword) {
        String encodeKeyword = keyword;
        try {
            encodeKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeKeyword;
    }

    private void stopSearching() {
        searching = false;
        searchAction.setClickable(true);
    }

    /**
     * 抽象搜索具体实现的接口
     * @param keyword 关键字
     */
    protected abstract void searchKeyword(String keyword);

    protected abstract Fragment createResultFragment();

    protected abstract void cancelSearch();

    protected abstract void clearResults();

    protected void onSearchReady() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_news;
    }

    protected void bindViews() {
        backButton = findViewById(R.id.btn_search_news_back);
        backButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.et_search_news_keyword);

        clearButton = (ImageView) findViewById(R.id.btn_search_news_clear);
        clearButton.setOnClickListener(this);

        searchAction = (TextView) findViewById(R.id.tv_search_news_action);
        searchAction.setOnClickListener(this);

        textWatcher = new TextChangeListener(this);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnKeyListener(this);
    }

    public String getKeyword() {
        return keyword;
    }


    protected void hideKeyboard() {
        ScreenUtils.hideSoftInput(this);
    }

    protected void setSoftInputVisible() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search_news_clear) {
            // When the field held text, setting it empty fires the watcher, which already resets.
            // This second call clears the results again but cannot cancel twice, since searching
            // is false by then.
            searchInput.setText("");
            resetSearch();
        } else if (v.getId() == R.id.btn_search_news_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_search_news_action) {
            doSearch();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard, removes this activity from every view it registered on and detaches
        // the presenter before the base teardown.
        hideKeyboard();
        backButton.setOnClickListener(null);
        clearButton.setOnClickListener(null);
        searchAction.setOnClickListener(null);
        searchInput.removeTextChangedListener(textWatcher);
        searchInput.setOnKeyListener(null);
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void showNewsResults(List<NewsItem> news, boolean isLoadFinished, boolean hasNoMoreData) {
        // Base handling of either result type only ends the searching state and hides the
        // keyboard; subclasses display the data.
        stopSearching();
        hideKeyboard();
    }

    @Override
    public void showMediaResults(List<NewsMedia> mediaList) {
        stopSearching();
        hideKeyboard();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only an Enter key-down submits and is consumed; every other key event returns false, so
        // the input handles it normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    doSearch();
                    return true;
            }
        }

        return false;
    }
}
