/*
 * Search field with a clear icon on its right. Each text change shows or hides the icon and, while
 * MainActivity reports the search view has focus, fetches suggestions from Dict.updateWhisper into
 * a new adapter. Choosing a suggestion or pressing search, done or enter hands the text to the
 * TaskCallback, so setCallback must be called before the user can submit. The context is cast to
 * MainActivity, so the view only works inside that activity.
 */
package com.weldalio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.weldalio.Dict;
import com.weldalio.Utils;
import com.weldalio.handylex.MainActivity;
import com.weldalio.handylex.R;
import com.listeners.TaskCallback;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	boolean justCleared = false;
	private TaskCallback mCallback;
	Context context;
	/**
	 * Default clear action: empties the text and removes the icon. setOnClearListener can replace
	 * it.
	 */
	private OnClearListener defaultClearListener = new OnClearListener() {
		public void onClear() {
			setText("");
			hideClearButton();
		}
	};

	private OnClearListener onClearListener = defaultClearListener;
	public Drawable imgClearButton = null;

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Does nothing when context is null. Otherwise it loads the clear icon for the active theme
	 * from Utils.CLEAR_BTN and starts with it hidden.
	 */
	void init() {
		if (context != null) {
			imgClearButton = getResources().getDrawable(
					Utils.CLEAR_BTN[Utils.getActTheme(context)]);
			setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton,
					null);

			// hide the button until text is entered
			hideClearButton();

			this.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// getCompoundDrawables returns left, top, right, bottom, so index 2 is the
					// right-hand icon.
					final int DRAWABLE_RIGHT = 2;

					if (ClearableAutoCompleteTextView.this
							.getCompoundDrawables()[DRAWABLE_RIGHT] == null)
						return false;
					if (event.getAction() != MotionEvent.ACTION_UP)
						return false;
					// A tap counts as clear when x falls inside the icon strip at the right edge.
					// For example, with width 400, right padding 10 and icon width 48, any x above
					// 342 clears. It returns false either way, so normal touch handling still
					// runs.
					if (event.getX() > ClearableAutoCompleteTextView.this
							.getWidth()
							- ClearableAutoCompleteTextView.this
									.getPaddingRight()
							- imgClearButton.getIntrinsicWidth()) {
						onClearListener.onClear();
						justCleared = true;
					}
					return false;
				}
			});

			this.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Reapplies the suggestion threshold from preferences before every change, so
					// a settings change takes effect on the next keystroke.
					setWhisper();
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// if empty hide button otherwise show it
					if (s.length() > 0) {
						showClearButton();
					} else {
						hideClearButton();
					}
					// show neighbours
					if (((MainActivity) context).hasFocusSearchView()) {
						String text = ClearableAutoCompleteTextView.this.getEditableText().toString();
						String[] autoText = Dict.updateWhisper(text);
						// A fresh adapter is built on every change, and the dropdown opens only
						// when there is at least one suggestion.
						ClearableAutoCompleteAdapter dap = new ClearableAutoCompleteAdapter(
								getContext(), R.layout.whisper_item, autoText);
						ClearableAutoCompleteTextView.this.setAdapter(dap);
						if (!dap.isEmpty())
							ClearableAutoCompleteTextView.this.showDropDown();
					}
				}
			});

			this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String text = getEditableText().toString();
					if (text.length() > 0) {
						mCallback.findCallback(text);
					}
				}
			});
			this.setOnEditorActionListener(new OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// IME_NULL covers the enter key. Returning true consumes the action and closes
					// the dropdown even when the text is empty.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_NULL) {
						String text = getEditableText().toString();
						if (text.length() > 0) {
							mCallback.findCallback(text);
						}
						dismissDropDown();
						return true;
					}
					return false;
				}
			});
		}

	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Returns false, so the back key still reaches normal handling after the keyboard is
		// hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Utils.hideSoftKeyboard(context, this);
		}
		return false;
	}

	public void setImgClearButton(Drawable b) {
		this.imgClearButton = b;
	}

	public void setOnClearListener(OnClearListener listener) {
		this.onClearListener = listener;
	}

	public interface OnClearListener {
		public void onClear();
	}

	/**
	 * Clears all four compound drawables, not only the right one.
	 */
	public void hideClearButton() {
		setCompoundDrawables(null, null, null, null);
	}

	public void setWhisper() {
		setThreshold(Utils.showWhisper(context));
	}

	public void showClearButton() {
		// resize image; before layout the height is 0, so the image keeps its own size
		Bitmap b = ((BitmapDrawable) imgClearButton).getBitmap();
		// Scales the icon to 80% of the view height; for example, height 100 gives an 80×80
		// bitmap. Each call scales the bitmap held from the previous call, and imgClearButton must
		// be a BitmapDrawable.
		int p = getHeight() > 0 ? (int) (getHeight() * 0.8) : b.getHeight();
		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, p, p, true);
		imgClearButton = new BitmapDrawable(getResources(), bitmapResized);

		setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton,
				null);
	}

	public void setCallback(TaskCallback callback) {
		mCallback = callback;
	}

}
