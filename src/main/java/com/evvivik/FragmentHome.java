/*
 * Shows one news category as a pull-to-refresh list of feed items. The category's pk, name and
 * feed URL arrive as fragment arguments. onActivityCreated adds the country parameter and starts
 * an asynchronous RSS parse. The parse's single cached callback stores the first headline in the
 * category table and installs MyListAdapter. Each row shows an image and a publisher cut out of
 * the item's HTML description, its title, a relative age and a share button. Tapping a row shows a
 * loaded interstitial ad and opens the details screen when the ad closes, or opens the details
 * screen at once if no ad is ready.
 */
package com.evvivik;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivik.rss.RSSItem;
import com.evvivik.rss.SimpleRss2Parser;
import com.evvivik.rss.SimpleRss2ParserCallback;
import com.evvivik.util.Constant;
import com.evvivik.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pulltorefresh.mad.PullToRefreshBase;
import com.pulltorefresh.mad.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressLint({"NewApi", "DefaultLocale"})
public class FragmentHome extends Fragment {
	ListView lst;
	ProgressBar pb;
	TextView title;
	String txtTitle = "", pk = "";
	private Context mContext;
	String url = "";
	private InterstitialAd mInterstitialAd;

	public FragmentHome() {
	}

	// Only the query is URI-encoded here, not the topic; the country parameter is left for
	// onActivityCreated to add.
	public FragmentHome(String pk, String name, String topic, String query) {
		txtTitle = name;
		this.pk = pk;
		url = Constant.URL + ("&topic=" + topic + "&q=" + Uri.encode(query));
		// Kept in the arguments too, which the system hands to the empty constructor's fragment when
		// it rebuilds the activity.
		Bundle arguments = new Bundle();
		arguments.putString("pk", pk);
		arguments.putString("name", name);
		arguments.putString("url", url);
		setArguments(arguments);

	}

	private PullToRefreshView mPullRefreshListView;
	private MyListAdapter myListAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
				if (myListAdapter != null) {
					showNewsDetails(myListAdapter.getSelectedPosition());
				}
			}
		});

		// Must run before anything below touches title, pb or the list, since it is where those
		// views are looked up.
		init();
		// Values are reread from the arguments, so a fragment made with the empty constructor
		// works too. The country is appended to the base URL from the arguments each time, so it
		// is never repeated.
		pk = getArguments().getString("pk");
		txtTitle = getArguments().getString("name");
		url = getArguments().getString("url") + ("&ned=" + Util.ReadSharePrefrence(getActivity(), "current_country_id").toLowerCase());
		Log.e("url", ">>" + url);

		mContext = getActivity();
		title.setText("" + txtTitle);
		if (Util.isOnline(getActivity())) {
			pb.setVisibility(View.VISIBLE);
			SimpleRss2Parser parser = new SimpleRss2Parser(pb, url, getCallback());
			parser.parseAsync();
		} else {
			Toast.makeText(getActivity(), "" + Constant.network_error, Toast.LENGTH_SHORT).show();
		}

		// pull to refresh
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {

				mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

				// A new parse starts only while the progress bar is hidden; otherwise the gesture
				// is ended without loading.
				if (pb.getVisibility() == View.GONE) {
					if (Util.isOnline(getActivity())) {
						SimpleRss2Parser parser = new SimpleRss2Parser(pb, url, getCallback());
						parser.parseAsync();
					} else {
						mPullRefreshListView.onRefreshComplete();
						Toast.makeText(getActivity(), "" + Constant.network_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					mPullRefreshListView.onRefreshComplete();

				}

			}

		});

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private void init() {
		AdView mAdView = (AdView) getView().findViewById(R.id.adView_fragmentHome);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Rows show rounded images with a placeholder while loading, for an empty URL and on
		// failure. Images are cached in memory and on disk and decoded as RGB_565, which uses two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(150)).showImageOnLoading(R.drawable.ic_default).resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		title = (TextView) getView().findViewById(R.id.title);
		pb = (ProgressBar) getView().findViewById(R.id.pb);
		mPullRefreshListView = (PullToRefreshView) getView().findViewById(R.id.pull_refresh_list);
		// The ListView inside the pull-to-refresh widget is the one that receives the adapter.
		lst = mPullRefreshListView.getRefreshableView();
		lst.setDivider(null);
		lst.setDividerHeight(0);

	}

	private SimpleRss2ParserCallback mCallback;

	// Every call hides the progress bar and ends the refresh animation as soon as a parser is
	// built, before its feed arrives. The callback itself is made once and reused by both the
	// first load and refreshes.
	private SimpleRss2ParserCallback getCallback() {
		pb.setVisibility(View.GONE);
		mPullRefreshListView.onRefreshComplete();
		if (mCallback == null) {
			mCallback = new SimpleRss2ParserCallback() {
				@Override
				public void onFeedParsed(List<RSSItem> items) {
					for (int i = 0; i < items.size(); i++) {
						Log.d("SimpleRss2ParserDemo", items.get(i).getTitle());

					}

					try {
						if (items.size() > 0) {
							ContentValues cv = new ContentValues();
							cv.put("title", "" + items.get(0).getTitle());
							// Stores the newest headline as the category's title, the column the
							// background service compares against. A non-numeric pk throws, which
							// is only printed, and the list is still shown.
							MainActivity.db.update("category", cv, "pk=" + Integer.parseInt(pk), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The adapter wraps the parsed list directly, so each completed parse replaces
					// the whole adapter.
					myListAdapter = new MyListAdapter(mContext, R.layout.list_item, (ArrayList<RSSItem>) items);
					lst.setAdapter(myListAdapter);

				}

				@Override
				public void onError(Exception ex) {
					Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
			};
		}
		return mCallback;
	}

	private class MyListAdapter extends ArrayAdapter<RSSItem> {
		private ArrayList<RSSItem> items;
		private Context ctx;
		private int layout;
		/**
		 * Stays -1 until a row is tapped while an ad is loaded.
		 */
		private int selectedPosition = -1;

		public MyListAdapter(Context context, int textViewResourceId, ArrayList<RSSItem> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			ctx = context;
			layout = textViewResourceId;
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public RSSItem getItem(int position) {
			return items.get(position);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			final ViewHolder holder;
			// Child views are inflated and looked up only for a new row; recycled rows reuse the
			// holder kept in their tag.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(layout, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.img);
				holder.title = (TextView) view.findViewById(R.id.tvTitle);
				holder.date = (TextView) view.findViewById(R.id.tvDate);
				holder.publisher = (TextView) view.findViewById(R.id.tvPublisher);
				holder.btnShare = (ImageButton) view.findViewById(R.id.btnShare);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final RSSItem o = items.get(position);
			if (o != null) {

				holder.title.setText(o.getTitle());

				// The raw feed date is shown first and stays if the parsing below fails.
				holder.date.setText(o.getDate());
				String imgurl = getImg(o.getDescription().toString());
				// getImg returns a link starting with //, so a scheme is prefixed; when extraction
				// fails, the empty result leaves just "http:".
				imageLoader.displayImage("http:" + imgurl, holder.imageView, options);

				holder.publisher.setText(Html.fromHtml("" + getPublisher("" + o.getDescription())));

				try {

					String strFileDate = "" + o.getDate();
					SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
					inputFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
					SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The input is read as UTC, formatted in the device's zone and parsed back in
					// that same zone, which gives the same instant to the second.
					Date date = inputFormat.parse(strFileDate);
					String strDate = outputFormat.format(date);
					Date fileDate = null;
					try {
						fileDate = outputFormat.parse(strDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Date currentDate = new Date(System.currentTimeMillis());

					long diff = currentDate.getTime() - fileDate.getTime();

					// show the item's age as a relative "... ago" label
					if (diff > 0) {

						String str = String.valueOf(diff);
						Long sec = TimeUnit.MILLISECONDS.toSeconds(diff);

						str = String.valueOf(sec) + " secs ago";

						// For a 90-minute-old item, sec is 5400, so min is 90, so hr is 1 and the
						// label reads "1 hours ago".
						if (sec > 60) {

							Long min = TimeUnit.MILLISECONDS.toMinutes(diff);

							str = String.valueOf(min) + " mins ago";

							if (min > 60) {

								Long hr = TimeUnit.MILLISECONDS.toHours(diff);
								str = String.valueOf(hr) + " hours ago";
								if (hr > 24) {
									Long days = TimeUnit.MILLISECONDS.toDays(diff);
									str = String.valueOf(days) + " days ago";
									// Months are counted as 30 days: 400 days gives 13 months and
									// "1 years ago", while 800 days gives year 2 and an empty
									// label.
									if (days > 30) {
										Long months = days / 30;
										str = String.valueOf(months) + " months ago";
										if (months > 12) {
											Long year = months / 12;
											str = String.valueOf(year) + " years ago";
											if (year > 1) {
												str = "";
											}
										}
									}
								}
							}
						}

						holder.date.setText(str);
					} else {
						// A publish time at or after the current time shows no label.
						holder.date.setText("");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			holder.btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Shares only the item's link as plain text, with the app name as the subject,
					// through a chooser.
					String shareBody = "" + o.getLink();
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "" + Constant.AppName);
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Share"));
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// With an ad ready, the position is saved and details open from onAdClosed.
					// Otherwise a new ad is requested and details open now, titled with this row's
					// publisher text.
					if (mInterstitialAd.isLoaded()) {
						myListAdapter.setSelectedPosition(position);
						mInterstitialAd.show();
					} else {
						requestNewInterstitial();
						Intent ij = new Intent(getActivity(), DetailsActivity.class);
						ij.putExtra("url", "" + o.getLink());
						ij.putExtra("title", "" + holder.publisher.getText().toString());
						startActivity(ij);
						getActivity().overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
					}

				}
			});

			return view;
		}

	}

	static class ViewHolder {
		ImageView imageView;
		TextView title, date, publisher;
		ImageButton btnShare;
	}

	private void showNewsDetails(int position) {
		// Reads the publisher from the item's description rather than from a row view, because the
		// tapped row may have been recycled while the ad was showing.
		RSSItem o = myListAdapter.getItem(position);
		String publusher = Html.fromHtml(getPublisher(o.getDescription())).toString();
		Intent ij = new Intent(getActivity(), DetailsActivity.class);
		ij.putExtra("url", "" + o.getLink());
		ij.putExtra("title", publusher);

		startActivity(ij);
		getActivity().overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
	}

	// extracts the image source from the item's HTML description
	private String getImg(String htmlFragment) {
		String status = "";
		try {
			// For a description holding <img src="//path" alt="">, the cut starts at "img", ends
			// before "alt" and restarts at the first quote. Removing the quotes leaves //path with
			// a trailing space. If "img" or "alt" is absent, indexOf gives -1, substring throws
			// and "" is returned.
			int pos = htmlFragment.indexOf("img");
			htmlFragment = htmlFragment.substring(pos);
			int pos1 = htmlFragment.indexOf("alt");
			htmlFragment = htmlFragment.substring(0, pos1);

			int pos2 = htmlFragment.indexOf("\"");
			htmlFragment = htmlFragment.substring(pos2);
			status = htmlFragment.replace("\"", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;

	}

	// extracts the publisher name from the <nobr> element of the description
	private String getPublisher(String htmlFragment) {
		String status = "";
		try {
			int pos = htmlFragment.indexOf("<nobr>");
			htmlFragment = htmlFragment.substring(pos);
			int pos1 = htmlFragment.indexOf("</nobr>");
			// 6 is the length of "<nobr>", so "a<nobr>Daily</nobr>" gives "Daily"; a missing tag
			// makes substring throw and "" is returned.
			status = htmlFragment.substring(6, pos1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;

	}

}
