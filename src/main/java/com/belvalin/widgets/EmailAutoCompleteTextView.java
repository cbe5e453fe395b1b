/*
 * An AutoCompleteTextView for email input that suggests addresses from the first typed character.
 * Each constructor creates an EmailTextWatcher bound to this view and then runs init(). init()
 * installs an EmailSuggestionAdapter and the watcher, and sets single-line email input.
 * allAddresses is exposed through getList, while mailGroups is replaced by setMailGroups, which
 * then refreshes the adapter.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private TextWatcher textWatcher; // 文本变化监听器
    List allAddresses = new ArrayList();
    List mailGroups = new ArrayList();
    EmailSuggestionAdapter adapter;

    public EmailAutoCompleteTextView(Context context) {
        super(context);

        // The watcher must be assigned before init(), because init() registers this.textWatcher.
        this.textWatcher = new EmailTextWatcher(this);

        init();
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.textWatcher = new EmailTextWatcher(this);

        init();
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.textWatcher = new EmailTextWatcher(this);

        init();
    }

    private void init() {
        // 初始化邮箱提示适配器
        adapter = new EmailSuggestionAdapter(this, getContext(),
                android.R.layout.simple_list_item_1);

        // 设置提示数据适配器
        setAdapter(adapter);

        // 设置启动提示的最小字符数，这里设置 1 个字符就启动提示，
        // 默认是 2 个字符
        setThreshold(1);

        // 设置文本变化监听器
        addTextChangedListener(this.textWatcher);

        // 限制为单行文本
        setSingleLine(true);
        setSuggestion(true);
    }

    /**
     * 检测是否只有一个或更少的@
     */
    final boolean hasAtAtMostOnce() {
        // Stops at the second '@' and returns false. Example: "a@b@c" returns false at index 3,
        // while "a@b" and an empty string return true.
        String text = getText().toString();

        int atCount = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '@') {
                atCount++;
            }

            if (atCount >= 2) {
                return false;
            }
        }

        return true;
    }

    final List getList() {
        return this.allAddresses;
    }

    public void setMailGroups(String[] addrs) {
        // The existing list is cleared and refilled rather than replaced, and a null array leaves
        // it empty.
        this.mailGroups.clear();

        if (addrs != null) {
            for (String item : addrs) {
                this.mailGroups.add(item);
            }
        }

        // The null check covers calls made before init() has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passing true leaves TYPE_TEXT_FLAG_NO_SUGGESTIONS unset; false adds it. init() passes true.
     */
    public void setSuggestion(boolean enabled) {
        if (enabled) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

}
