/*
 * Shows a contact screen whose buttons start phone calls, an email composer and two web links,
 * each built from string resources when tapped. newInstance stores in the argument bundle whether
 * the secondary phone line is wanted. onCreateView reads that flag back before inflating, then
 * either wires the secondary button or hides it and its label. The fragment listens to every
 * button, and onClick branches by view id. The refresh menu item only shows a short toast, and
 * other items go to the base class.
 */
package com.velberio.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velberio.android.R;

public class ContactFragment extends Fragment implements View.OnClickListener
{
	private static final String TAG = ContactFragment.class.getSimpleName();
	private static final String ARG_SHOW_SECONDARY_PHONE_CONTACT = "ARG_SHOW_SECONDARY_PHONE_CONTACT";

	/**
	 * Defaults to true, so the secondary line shows when there are no arguments.
	 */
	protected boolean mShowSecondaryPhoneContact = true;

	/**
	 * The flag goes into the arguments rather than a constructor, because the framework restores
	 * arguments when it recreates the fragment.
	 */
	public static ContactFragment newInstance(boolean showSecondaryPhoneContact)
	{
		ContactFragment contactFragment = new ContactFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_SHOW_SECONDARY_PHONE_CONTACT, showSecondaryPhoneContact);
		contactFragment.setArguments(args);
		return contactFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		if (args != null)
		{
			// A missing key also yields true, matching the field default.
			mShowSecondaryPhoneContact = getArguments().getBoolean(ARG_SHOW_SECONDARY_PHONE_CONTACT, true);
		}

		View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

		Button primaryTelephoneButton = (Button) view.findViewById(R.id.primaryTelephoneButton);
		primaryTelephoneButton.setOnClickListener(this);

		Button secondaryTelephoneButton = (Button) view.findViewById(R.id.secondaryTelephoneButton);
		TextView secondaryNumberLabelTextView = (TextView) view.findViewById(R.id.secondaryNumberLabelTextView);
		// When hidden, the secondary button never gets a listener, so its case in onClick runs
		// only when the line is shown.
		if (mShowSecondaryPhoneContact)
		{
			secondaryTelephoneButton.setOnClickListener(this);
		}
		else
		{
			secondaryTelephoneButton.setVisibility(View.GONE);
			// GONE, unlike INVISIBLE, frees the space both views took in the layout.
			secondaryNumberLabelTextView.setVisibility(View.GONE);
		}

		Button btnEmail = (Button) view.findViewById(R.id.sendEmailButton);
		btnEmail.setOnClickListener(this);

		Button btnFacebook = (Button) view.findViewById(R.id.facebookButton);
		btnFacebook.setOnClickListener(this);

		Button btnTwitter = (Button) view.findViewById(R.id.twitterButton);
		btnTwitter.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.primaryTelephoneButton:
			{
				// ACTION_CALL dials at once instead of opening the dialer; a device that cannot
				// place the call leaves the user on this screen.
				Intent call1Intent = new Intent(Intent.ACTION_CALL);
				call1Intent.setData(Uri.parse(getString(R.string.contact_primary_phone_uri)));
				try
				{
					startActivity(call1Intent);
				}
				catch (Exception e)
				{
				}
			}
			break;
			case R.id.secondaryTelephoneButton:
			{
				Intent call2Intent = new Intent(Intent.ACTION_CALL);
				// Same flow as the primary line, using the secondary phone URI.
				call2Intent.setData(Uri.parse(getString(R.string.contact_secondary_phone_uri)));
				try
				{
					startActivity(call2Intent);
				}
				catch (Exception e)
				{
				}
			}
			break;
			case R.id.sendEmailButton:
			{
				String recipient = getString(R.string.contact_email_address);
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL expects a String array, so the single address is wrapped in a
				// one-element array.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
				emailIntent.setType("text/plain");
				// The text/plain type lets every app that accepts plain-text sends answer, and the
				// chooser makes the user pick one each time instead of using a default.
				startActivity(Intent.createChooser(emailIntent, "Send Mail"));
			}
			break;
			case R.id.facebookButton:
			{
				// Like the phone cases, failures opening the social links are swallowed silently.
				try
				{
					Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
					actionViewIntent.setData(Uri.parse(getString(R.string.contact_facebook_url)));
					startActivity(actionViewIntent);
				}
				catch (Exception e)
				{
				}
			}
			break;
			case R.id.twitterButton:
			{
				try
				{
					Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
					actionViewIntent.setData(Uri.parse(getString(R.string.contact_twitter_url)));
					startActivity(actionViewIntent);
				}
				catch (Exception ignored)
				{
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret;
		if (item.getItemId() == R.id.menu_refresh)
		{
			Context context = getActivity();
			// Only a toast appears; nothing on this screen is reloaded.
			Toast toast = Toast.makeText(context, "Refreshing...", Toast.LENGTH_SHORT);
			toast.show();

			ret = true;
		}
		else
		{
			// Any item other than refresh goes to the base class, and its result is returned as
			// is.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
