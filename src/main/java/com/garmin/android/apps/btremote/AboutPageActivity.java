package com.garmin.android.apps.btremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneren.tac.R;

import java.util.ArrayList;

public class AboutPageActivity extends FragmentActivity {
    private static final String TAG = AboutPageActivity.class.getSimpleName();
    private static final boolean D = false;

    private View mLayoutAboutPage;
    private PackageInfo mPInfo;

    private RelativeLayout mRelativeLayout;
    /**
     * Static reference to the most recently created instance, set first thing in onCreate and used
     * as the Context for the EULA intent.
     */
    private static Activity mAboutPageActivity;

    private ListViewAdapter mAdapter;
    private ArrayList<String> mItems;

    private static final int aboutItemsNumber = 3;
    private static final int VERSION = 0;
    private static final int EULA = 1;
    private static final int COPYRIGHT = 2;
    /**
     * Index 3 is the position the build-version row takes when it is appended after the three
     * initial items, so getView can match it by position.
     */
    private static final int BUILD_VERSION = 3;

    /**
     * Counts taps on the version row; -1 marks that the build-version row has already been added,
     * so counting stops and the row is added only once.
     */
    private int mDebugCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAboutPageActivity = this;

        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setIcon(R.drawable.title_icon);
        mLayoutAboutPage = this.getLayoutInflater().inflate(R.layout.about_page_activity, null);
        setContentView(mLayoutAboutPage);
        // The insertion order must match VERSION, EULA and COPYRIGHT, because both the click
        // handler and getView switch on list position, not on the text.
        mItems = new ArrayList<String>();
        mItems.add(getResources().getString(R.string.version));
        mItems.add(getResources().getString(R.string.eula));
        mItems.add(getResources().getString(R.string.copyright));
        ListView list = (ListView) findViewById(R.id.list);
        // The adapter keeps this same list rather than a copy, so addItem grows mItems and
        // getCount follows it.
        mAdapter = new ListViewAdapter(this, mItems);
        list.setAdapter(mAdapter);
        ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
                switch (position) {
                case VERSION:
                    // Example: taps one to five raise the count to 5, which appends the row and
                    // sets the count to -1; from then on the count is neither raised nor equal to
                    // 5.
                    if (mDebugCount != -1) {
                        mDebugCount++;
                    }
                    if (mDebugCount == 5) {
                        mAdapter.addItem(getResources().getString(R.string.build_version_code));
                        mAdapter.notifyDataSetChanged();
                        mDebugCount = -1;
                    }
                    break;
                case EULA:
                    Intent intent = new Intent();
                    intent.setClass(mAboutPageActivity, EulaPageActivity.class);
                    AboutPageActivity.this.startActivity(intent);
                    break;
                case COPYRIGHT:
                    break;
                default:
                    break;
                }
            }
        };
        list.setOnItemClickListener(itemClickListener);
        // Any failure of the package lookup is only printed, so the activity still opens without
        // package info.
        try {
            mPInfo = getPackageManager().getPackageInfo(CupidMainActivity.PACKAGE_NAME, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's up arrow finishes this activity; every menu item is reported as handled
        // by returning true.
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }

    /**
     * Adapter for the about page items
     *
     */
    private class ListViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private ArrayList<String> data;

        public ListViewAdapter(Context context, ArrayList<String> items) {
            mInflater = LayoutInflater.from(context);
            data = items;
        }

        public void addItem(String item) {
            data.add(item);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, not the row's text.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Visibility of the arrow and sub-description is set only when a row view is first
            // inflated, based on the position it was inflated for; a recycled view keeps those
            // settings.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.about_page_list_row, null);
                holder = new ViewHolder();
                holder.textTitle = (TextView) convertView.findViewById(R.id.title_text);
                holder.textSubDescription = (TextView) convertView
                        .findViewById(R.id.sub_description_text);
                holder.imageView = (ImageView) convertView.findViewById(R.id.arrow_image);
                // Set changeable view for "Item Name" and "Sub Description"
                switch (position) {
                case VERSION:
                    holder.imageView.setVisibility(View.GONE);
                    break;
                case EULA:
                    holder.textSubDescription.setVisibility(View.GONE);
                    break;
                case COPYRIGHT:
                    holder.imageView.setVisibility(View.GONE);
                    holder.textSubDescription.setVisibility(View.GONE);
                    break;
                case BUILD_VERSION:
                    holder.imageView.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Bind the data efficiently with the holder.
            holder.textTitle.setText(data.get(position));
            switch (position) {
            case VERSION:
                holder.textSubDescription.setText(mPInfo.versionName);
                break;
            case EULA:
                // setBackground exists only from API level 16, so older releases use
                // setBackgroundDrawable for the same arrow image.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.imageView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.eula_arrow));
                } else {
                    holder.imageView.setBackground(getResources()
                            .getDrawable(R.drawable.eula_arrow));
                }
                break;
            case COPYRIGHT:
                break;
            case BUILD_VERSION:
                // The build-version row shows the numeric versionCode, while the version row above
                // shows the versionName string.
                holder.textSubDescription.setText(Integer.toString(mPInfo.versionCode));
                break;
            default:
                break;
            }
            // Set transparent background.
            convertView.setBackgroundResource(android.R.color.transparent);
            return convertView;
        }
    }

    /**
     * A holder for the data
     *
     */
    static class ViewHolder {
        TextView textTitle;
        TextView textSubDescription;
        ImageView imageView;
    }
}
