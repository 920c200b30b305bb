/*
 * Shows an about screen: it inflates a layout, fills in the app's version name from the package
 * manager, and sends taps on four buttons to one onClick handler. Each handler case opens a URL
 * held in a string resource with an ACTION_VIEW intent. The fragment itself listens to every
 * button, so onClick tells the buttons apart by view id. A missing package record leaves the
 * version blank, and a URL that no app can open leaves the screen as it is.
 */
package com.velberio.android.ui.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velberio.android.R;

public class AboutFragment extends Fragment implements View.OnClickListener
{
	private static final String TAG = AboutFragment.class.getSimpleName();

	public static AboutFragment newInstance()
	{
		AboutFragment aboutFragment = new AboutFragment();
		return aboutFragment;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_bim_about, container, false);

		// Starts empty, so a failed lookup still shows the label as "Version: " with nothing after
		// it.
		String version = "";
		try
		{
			// Flag 0 asks for no extra package details, because only versionName is read.
			version = getActivity().getPackageManager()
				.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.w(TAG, "Couldn't get package name", e);
		}

		TextView txtVersion = (TextView) view.findViewById(R.id.versionTextView);
		txtVersion.setText("Version: " + version);

		ImageButton btnClient = (ImageButton) view.findViewById(R.id.btnClientLogo);
		btnClient.setOnClickListener(this);

		Button btnPrivacyPolicy = (Button) view.findViewById(R.id.privacyPolicyButton);
		btnPrivacyPolicy.setOnClickListener(this);

		Button btnEULA = (Button) view.findViewById(R.id.EULAButton);
		btnEULA.setOnClickListener(this);

		ImageButton btnBIM = (ImageButton) view.findViewById(R.id.bimLogoImageButton);
		btnBIM.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view)
	{
		// One intent is built before the switch, and each case sets only its data URI; an id with
		// no case falls to default, and nothing starts.
		Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
		switch (view.getId())
		{
			case R.id.btnClientLogo:
				try
				{
					actionViewIntent.setData(Uri.parse(getString(R.string.about_client_website_url)));
					// If no installed app handles the URI, startActivity throws, and the catch
					// leaves the screen unchanged.
					startActivity(actionViewIntent);
				}
				catch (Exception ignored)
				{
				}
				break;
			case R.id.privacyPolicyButton:
				try
				{
					actionViewIntent.setData(Uri.parse(getString(R.string.about_client_privacy_policy_url)));
					startActivity(actionViewIntent);
				}
				catch (Exception ignored)
				{
				}
				break;
			case R.id.EULAButton:
				try
				{
					actionViewIntent.setData(Uri.parse(getString(R.string.about_client_EULA_url)));
					startActivity(actionViewIntent);
				}
				catch (Exception ignored)
				{
				}
				break;
			case R.id.bimLogoImageButton:
				try
				{
					actionViewIntent.setData(Uri.parse(getString(R.string.about_bim_contact_url)));
					startActivity(actionViewIntent);
				}
				catch (Exception ignored)
				{
				}
				break;
			default:
				break;
		}
	}
}
