package com.cyledex.screenstream;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.HelpDialogs;

import java.util.List;
import java.util.Locale;

public class ViewPagerFragment extends Fragment {

	SectionsPagerAdapter sectionsPagerAdapter;

	ViewPager viewPager;

	public ViewPagerFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;

		// Android TV uses a layout without tabs
		if (HelpDialogs.isTelevision(getActivity())) {
			rootView = inflater.inflate(
					R.layout.fragment_viewpager_no_tab, container, false);
		} else {
			rootView = inflater.inflate(
					R.layout.fragment_viewpager, container, false);
		}

		// Create the adapter that will return a fragment for each of the
		// primary sections of the app.
		sectionsPagerAdapter = new SectionsPagerAdapter(
				getChildFragmentManager());

		// Set up the ViewPager with the sections adapter:
		viewPager = (ViewPager) rootView
				.findViewById(R.id.pager);
		// Pages are held by the child fragment manager, so they live nested inside this fragment.
		viewPager.setAdapter(sectionsPagerAdapter);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reaching this fragment are passed on to every child page. getFragments can
        // return null when there are no children.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			// Positions above 1 return null. getCount keeps the pager within 0..1, and within 0
			// only on Android TV.
			switch (position) {
			case 0:
				fragment = new unnamed.StreamingFragment();
				break;

			case 1:
				fragment = new LogListFragment();
				break;

			default:
				fragment = null;
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Android TV shows only the streaming page, otherwise streaming and logs
			if (HelpDialogs.isTelevision(getActivity())) {
				return 1;
			} else {
				return 2;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
        	// Titles are upper-cased in the device default locale, and the first also gets a
        	// trailing "...".
        	Locale locale = Locale.getDefault();

			switch (position) {
			case 0:
				return getString(R.string.mr_chooser_title).toUpperCase(locale) + "...";
	
			case 1:
				return getString(R.string.tab_logs_title).toUpperCase(locale);

			default:
				return null;
			}
		}
	}
}
