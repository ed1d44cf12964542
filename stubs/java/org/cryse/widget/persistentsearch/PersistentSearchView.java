// Stand-in for cryse PersistentSearchView (not served by any registry here): only the members this app calls.
package org.cryse.widget.persistentsearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

public class PersistentSearchView extends FrameLayout {
    public interface HomeButtonListener {
        void onHomeButtonClick();
    }

    public interface SearchListener {
        void onSearchEditOpened();
        void onSearchEditClosed();
        boolean onSearchEditBackPressed();
        void onSearchExit();
        void onSearchTermChanged(String term);
        void onSearch(String string);
        void onSearchCleared();
    }

    private final EditText mEdit;
    private SearchListener mListener;
    private HomeButtonListener mHomeListener;
    private View mStartView;
    private boolean mEditing;

    public PersistentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdit = new EditText(context);
        mEdit.setHint("Search");
        mEdit.setSingleLine(true);
        mEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(mEdit, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onSearchTermChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        mEdit.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                return false;
            }
            // Enter arrives as a down and an up event: search once, consume both.
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && mListener != null) {
                mListener.onSearch(mEdit.getText().toString());
            }
            return true;
        });
        setVisibility(GONE);
    }

    /**
     * The view is only stored, whereas the library uses it as the origin of the search box's
     * reveal animation, which this stub never runs.
     */
    public void setStartPositionFromMenuItem(View menuItemView) {
        mStartView = menuItemView;
    }

    /**
     * No home button exists here, and no back, exit or clear event is raised, so this listener and
     * the SearchListener's back, exit and cleared methods are never called.
     */
    public void setHomeButtonListener(HomeButtonListener listener) {
        mHomeListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        mListener = listener;
    }

    public boolean isEditing() {
        return mEditing;
    }

    public void openSearch() {
        setVisibility(VISIBLE);
        mEditing = true;
        mEdit.requestFocus();
        if (mListener != null) {
            mListener.onSearchEditOpened();
        }
    }

    public void cancelEditing() {
        mEditing = false;
        setVisibility(GONE);
        if (mListener != null) {
            mListener.onSearchEditClosed();
        }
    }
}
