/*
 * Supplies CupidTutorial's pager with its four pages: three pages of title, content, image and
 * description, then a last page whose go button closes the tutorial.
 */
package com.garmin.android.apps.btremote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneren.tac.R;

/**
 * FragmentPagerAdapter asks getItem only for a position it holds no fragment for; the page count
 * comes from TITLES, so the arrays must stay in page order, and a fifth title would need a content
 * entry plus, unless it is the new last page, an image and a description.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.page_one_title, R.string.page_two_title,
            R.string.page_three_title, R.string.page_four_title};
    private static final int[] CONTENTS = {R.string.page_one_content, R.string.page_two_content,
            R.string.page_three_content, R.string.page_four_content};
    /** Page one has no description. */
    private static final int[] DESCRIPTIONS = {0, R.string.page_two_description,
            R.string.page_three_description};
    /**
     * Only pages 0 to 2 index IMAGES and DESCRIPTIONS; the last page takes the go-page branch,
     * which is why both arrays are one entry shorter than TITLES.
     */
    private static final int[] IMAGES = {R.drawable.setup_tutorial_p1, R.drawable.setup_tutorial_p2,
            R.drawable.setup_tutorial_p3};

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        // The index travels in the arguments Bundle, not a field, since a fragment the system
        // recreates gets its arguments back but is built through the no-argument constructor.
        args.putInt(TutorialFragment.ARG_PAGE, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    public static class TutorialFragment extends Fragment {
        static final String ARG_PAGE = "page";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            int page = getArguments().getInt(ARG_PAGE);
            View rootView;
            // With four titles this is page 3, whose layout has the go button and no image or
            // description.
            if (page == TITLES.length - 1) {
                rootView = inflater.inflate(R.layout.cupid_activity_main_tutorialfragment_gopage, container, false);
                rootView.findViewById(R.id.toturial_button_go).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the tutorial through the static activity reference that
                        // CupidTutorial keeps, not through this fragment's own activity.
                        CupidTutorial.mCupidTutorialActivity.finish();
                    }
                });
            } else {
                rootView = inflater.inflate(R.layout.cupid_activity_main_tutorialfragment, container, false);
                ((ImageView) rootView.findViewById(R.id.toturial_image)).setImageResource(IMAGES[page]);
                // Zero marks no description, so the view keeps whatever text the layout gives it.
                if (DESCRIPTIONS[page] != 0) {
                    ((TextView) rootView.findViewById(R.id.toturial_descript_text)).setText(DESCRIPTIONS[page]);
                }
            }
            ((TextView) rootView.findViewById(R.id.toturial_title_text)).setText(TITLES[page]);
            ((TextView) rootView.findViewById(R.id.toturial_content_text)).setText(CONTENTS[page]);
            return rootView;
        }
    }
}
