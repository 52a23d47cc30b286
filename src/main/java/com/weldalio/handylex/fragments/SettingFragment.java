/*
 * Builds the settings screen: localized labels, the interface language spinner, search option
 * checkboxes, theme buttons and buttons that pass review, exit, web, licence and support email
 * actions to the activity through TaskCallback. Search options live as bit flags in the option
 * field, loaded in setCheckbox and changed by each checkbox click, which pushes the low four bits
 * to LexDic and saves the whole value. A language change reruns setLang, setSpinner, setCheckbox
 * and setLicenceText so all labels and boxes are rebuilt in the new language.
 */
package com.weldalio.handylex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.Utils;
import com.weldalio.handylex.R;
import com.listeners.TaskCallback;

public class SettingFragment extends Fragment {
	private Context ctx;
	private TaskCallback mListener;
	private boolean initializedS = true;
	/**
	 * The spinner fires onItemSelected once on its own after getting its adapter; this flag makes
	 * that first call reapply the stored language instead of treating it as a user choice.
	 */
	private boolean initializedJ = true; //equals inizialized jazyk
	private boolean initializedN = true;

	/**
	 * Bit flags of the active search options, kept in step with the checked boxes.
	 */
	private int option = 0;

	public SettingFragment() {}
	
	/**
	 * The context must implement TaskCallback or the cast throws.
	 */
	public SettingFragment(Context ctx) {
		this.ctx = ctx;
		this.mListener = (TaskCallback)ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_setting,
				container, false);

		// The no-argument constructor leaves ctx null, and the screen is then left without texts
		// or listeners.
		if (ctx!=null) {
			setSpinner(rootView);
			setLang(rootView);
			setCheckbox(rootView);
			setStyles(rootView);
			setReview(rootView);
			setExit(rootView);
			setWeb(rootView);
			setEmail(rootView);
		}
		return rootView;
	}

	/**
	 * Labels come from Dict in the current localization, except the review label from Android
	 * resources; the activity is then told the locale changed.
	 */
	private void setLang(final View view) {
		TextView textView = view.findViewById(R.id.optHledani);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_FIND));
		textView = view.findViewById(R.id.optKomunikace);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_LANG));
		textView = view.findViewById(R.id.optStyle);
		textView.setText(Dict.getString(ctx, Dict.IDS_COLOR_SCHEME));
		textView = view.findViewById(R.id.optAutomat);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_AUTO));
		textView = view.findViewById(R.id.optAbout);
		textView.setText(Dict.getString(ctx, Dict.IDS_ABOUT));
		textView = view.findViewById(R.id.optExit);
		textView.setText(Dict.getString(ctx, Dict.IDS_EXIT));
		textView = view.findViewById(R.id.optReview);
		textView.setText(ctx.getResources().getString(R.string.review));
		mListener.changeLocale();
		
	}

    /**
     * A box is shown only when capabilities holds every bit of flag; for example capabilities 5
     * and flag 4 show it, and its checked state comes from the matching bit of option.
     */
    private void setBox(final CheckBox box, int capabilities, final int flag) {
        if ((capabilities&flag) == flag) {
            box.setVisibility(View.VISIBLE);
			box.setChecked((option & flag) == flag);
            box.setEnabled(true);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking adds the flag and unchecking subtracts it; with option 5 and flag
                    // 2, checking gives 7 and unchecking returns 5.
                    if (((CheckBox)v).isChecked())
                        option = option + flag;
                    else
                        option = option - flag;

                    // Only the low four bits go to LexDic, while the full value is saved.
                    LexDic.setFindOptions(option & 0xf);
                    Utils.setActOptions(ctx, option);

                    // The BOTH option also asks the activity to update the direction.
                    if (flag == Utils.BOTH)
                        mListener.callDirection();
                }
            });
        } else {
        	// Unsupported options are unchecked, disabled and removed from the layout, and option
        	// is not changed.
        	box.setChecked(false);
			box.setEnabled(false);
			box.setVisibility(View.GONE);
        }
    }

	/**
	 * The clipboard setting is kept as its own preference, 1 or 0, outside the option bits.
	 */
	private void userSetBox(final CheckBox box, int option) {
		box.setChecked(option>0);
		box.setEnabled(true);
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox)v).isChecked())
					Utils.saveIntPref(ctx, Utils.CLIPBOARD, 1);
				else
					Utils.saveIntPref(ctx, Utils.CLIPBOARD, 0);
			}
		});
	}

	/**
	 * Returns a new array with toBeFirst followed by toBeLast; {"a"} and {"b","c"} give
	 * {"a","b","c"}.
	 */
	private String[] concat(String[] toBeFirst, String[] toBeLast) {
		int lenToBeFirst = toBeFirst.length;
		int lenToBeLast = toBeLast.length;
		int total = lenToBeFirst + lenToBeLast;
		String concat[] = new String[total];
		System.arraycopy(toBeFirst, 0, concat, 0, lenToBeFirst);
		System.arraycopy(toBeLast, 0, concat, lenToBeFirst, lenToBeLast);
		return concat;
	}

    private void setCheckbox(View view){
		CheckBox textView = view.findViewById(R.id.checkHlVObou);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_BOTH));
		textView = view.findViewById(R.id.checkTvaroslovne);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_MORF));
		textView = view.findViewById(R.id.checkFoneticke);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_PHON));
		textView = view.findViewById(R.id.checkFulltext);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_FULL));
		textView = view.findViewById(R.id.checkVyslovovat);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_PLAYALL));
		textView = view.findViewById(R.id.checkNapovidat);
		textView.setText(Dict.getString(ctx, Dict.IDS_OPT_HLPENTR));
		textView = view.findViewById(R.id.checkClipboard);
		textView.setText(Dict.getString(ctx, Dict.IDS_CLIPBOARD_ENABLE));

        // Dictionary capabilities decide which of the first five boxes appear.
        int capabilities = LexDic.getSetCapabs();

		option = Utils.getActOptions(ctx);


        CheckBox box = view.findViewById(R.id.checkHlVObou);
        setBox(box, capabilities, Utils.BOTH);

        box = view.findViewById(R.id.checkTvaroslovne);
        setBox(box, capabilities, Utils.MORF);

        box = view.findViewById(R.id.checkFoneticke);
        setBox(box, capabilities, Utils.FONETIC);

        box = view.findViewById(R.id.checkFulltext);
        setBox(box, capabilities, Utils.FULLTEXT);
        
        box = view.findViewById(R.id.checkVyslovovat);
        setBox(box, capabilities, Utils.SOUND);

		box = view.findViewById(R.id.checkNapovidat);
		// Passing WHISPER as the capabilities means this box is always shown.
		setBox(box, Utils.WHISPER, Utils.WHISPER);

		box = view.findViewById(R.id.checkClipboard);
		userSetBox(box, Utils.getIntPref(ctx, Utils.CLIPBOARD));
	}	
	
	private void setSpinner(final View view){
		final Spinner jazyk = view.findViewById(R.id.spinnerKomunikace);
		
		// With no localization names the spinner gets no adapter and stays empty.
		String [] allLocals = LexDic.getAllLocalizations(LexDic.getActLocalizationString());

        jazyk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				// Spinner positions are used directly as localization indices and as the stored
				// language.
				int aLang = Utils.getActLang(ctx);
				if (initializedJ) {
					initializedJ = false;
					LexDic.setActLocalization(aLang);
					Utils.setLocale(ctx);
					// After the first call the spinner is set to the stored language and labels
					// are refilled.
					jazyk.setSelection(aLang);
					setLang(view);
				} else if (aLang!=position) {
					LexDic.setActLocalization(position);
					Utils.setActLang(ctx,position);
					setLang(view);
					// The rebuilt spinner fires onItemSelected again, but the saved language now
					// equals the position, so nothing repeats.
					setSpinner(view);			
					setCheckbox(view);				
					setLicenceText(view);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
        });
	
		if (allLocals != null) {
			ArrayAdapter dataAdapter = new ArrayAdapter(ctx, R.layout.spinner_list_one, allLocals);
			dataAdapter.setDropDownViewResource(R.layout.spinner_list);
			jazyk.setAdapter(dataAdapter);
			jazyk.setSelection(Utils.getActLang(ctx));
		}
	}

	private void setStyles(View view) {
		// The array index of each button, 0 to 3, is the theme number saved.
		int[] ids = {R.id.styleLight,R.id.styleBlack,R.id.styleGreen,R.id.styleBlue};
		for (int index = 0; index < ids.length; index++) {
			Button btn = view.findViewById(ids[index]);
			final int i = index;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking the current theme does nothing; another theme is saved and the
					// activity is asked to restart.
					if (i!=Utils.getActTheme(ctx)) {
						Utils.setActTheme(ctx,i);
						mListener.restartApplication();
					}
				}
			});
		}
	}

	private void setExit(View view){
        RelativeLayout exit = view.findViewById(R.id.buttonExit);
        exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                mListener.closeDictionary();			
            }
         });	
	}
	
	private void setReview(View view){
        RelativeLayout rew = view.findViewById(R.id.buttonReview);
        rew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                mListener.callOpenGPStorePage();
            }
         });	
	}

	private void setWeb(View view){
		RelativeLayout rew = view.findViewById(R.id.buttonWeb);
		rew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both links come from string resources and are opened by the activity.
				mListener.openWeb(getResources().getString(R.string.web));
			}
		});
		rew = view.findViewById(R.id.buttonLicence);
		rew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.openWeb(getResources().getString(R.string.licenceWeb));
			}
		});
	}

	private void setLicenceText(View view) {
		TextView textView = view.findViewById(R.id.optLicence);
		textView.setText(getResources().getString(R.string.licenceText));
	}

	private void setEmail(View view){
		RelativeLayout rew = view.findViewById(R.id.buttonSupportEmail);
		rew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The support address is read from resources and handed to the activity to compose
				// the email.
				mListener.sendEmail(getResources().getString(R.string.emailSupport));
			}
		});
	}
}
