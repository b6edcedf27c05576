/*
 * Feeds a list of sent notifications: each row shows a notification's names, amount, status label,
 * purchase or sale type, rating, review or acceptor line, date, logo and an optional date header.
 * The constructor and every notifyDataSetChanged call rebuild a date index from the list, and
 * getView reads that index so only the first row of each date shows its header. getView reuses
 * rows through a ViewHolder tag and calls Intialize each time to refresh the client, preferences
 * and dialog fields.
 */
package com.privalin.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privalin.Models.NotificationModel;
import com.privalin.R;
import com.privalin.Util.CircleTransform;
import com.privalin.Util.Func;
import com.privalin.Util.SharedPref;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendNotificationAdapter extends BaseAdapter 
{

	Context context;
	/**
	 * The caller's list, held by reference; after changing it, call notifyDataSetChanged so the
	 * date index matches it again.
	 */
	ArrayList<NotificationModel> MyList;
	LayoutInflater mInflater = null;
	SharedPref sp;
	AsyncHttpClient client;

	ProgressDialog dialog;

	/****** To show header dates *****/
	private List<String> uniqueDates = new ArrayList<String>();
	private List<String> allDates = new ArrayList<String>();
	/**
	 * Position of the first row for each distinct date name, as filled by generateIndexing.
	 */
	private List<Integer> indexes = new ArrayList<Integer>();

	public SendNotificationAdapter(ArrayList<NotificationModel> list, Context mcontext) 
	{
		this.context = mcontext;
		mInflater = LayoutInflater.from(context);
		this.MyList = list;
		generateIndexing();
	}

	@Override 
	public void notifyDataSetChanged() 
	{ 
		// The index must be rebuilt before the base call, because the redraw that follows reads
		// indexes in getView.
		generateIndexing(); 
		super.notifyDataSetChanged(); 
	}

	/**
	 * Example: date names A, A, B give allDates [A, A, B] and indexes holding 0 and 2; the HashSet
	 * order is irrelevant because getView only uses contains.
	 */
	private void generateIndexing(){
		Set<String> uniqueData=new HashSet<String>(); 
		allDates.clear(); 
		indexes.clear(); 
		for (int i = 0; i < MyList.size(); i++) { 
			uniqueData.add(Func.returnDate(MyList.get(i).getDate_created()).getName());
			allDates.add(Func.returnDate(MyList.get(i).getDate_created()).getName()); 
		}
		uniqueDates=new ArrayList<String>(uniqueData); 
		for (int i = 0; i < uniqueDates.size(); i++) {
			Log.e("uniqueDates", uniqueDates.get(i));
			indexes.add(allDates.indexOf(uniqueDates.get(i))); 
		}
	}

	@Override
	public int getCount() {
		return MyList.size();
	}

	@Override
	public Object getItem(int position) {
		return MyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Runs on every row bind; the SharedPref made here supplies the user id compared in the
		// review line below.
		Intialize();

		// Child views are looked up only for a new row; a recycled row reuses its tagged holder,
		// so every field below is set on each call to overwrite values from the row's earlier
		// item.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sent_notification, null);
			holder.txt_shope_name = (TextView) convertView.findViewById(R.id.txt_shope_name);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_amount = (TextView) convertView.findViewById(R.id.txt_amount);
			holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
			holder.txt_review = (TextView) convertView.findViewById(R.id.txt_review);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
			holder.img_sent_notification = (ImageView) convertView.findViewById(R.id.img_sent_notification);
			holder.line_date =  (LinearLayout) convertView.findViewById(R.id.line_date);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.rating.setIsIndicator(true);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NotificationModel notify = MyList.get(position);
		String image = notify.getBusiness_logo();
		// Codes 0 to 5 map to labels below; any other code leaves a recycled row's earlier status
		// text unchanged.
		String Status = notify.getStatus();

		holder.txt_name.setText(notify.getName());
		holder.txt_shope_name.setText(notify.getShopeName());
		holder.txt_amount.setText(notify.getAmount());

		//PENDING-0,ACCEPTED-1,DECLINED-2
		if(Status.equalsIgnoreCase("0")){
			holder.txt_status.setText("Pending");
		}else if(Status.equalsIgnoreCase("1")){
			holder.txt_status.setText("Accepted");
		}else if(Status.equalsIgnoreCase("2")){
			holder.txt_status.setText("Declined");
		}else if(Status.equalsIgnoreCase("3")){
			holder.txt_status.setText("Completed");
		}else if(Status.equalsIgnoreCase("4")){
			holder.txt_status.setText("Declined");
		}else if(Status.equalsIgnoreCase("5")){
			holder.txt_status.setText("Cancelled");
		}

		// Type -1 hides the label, 1 shows Purchase, 0 shows Sale, and other values show empty
		// text.
		if(notify.getType() == -1){
			holder.txt_type.setVisibility(View.GONE);
		}else{
			holder.txt_type.setVisibility(View.VISIBLE);
		}

		if (notify.getType() == 1)
		{ 
			//Purchase.
			holder.txt_type.setText("Purchase");

		}else if (notify.getType() == 0)
		{
			//Sale.
			holder.txt_type.setText("Sale");
		}else{
			holder.txt_type.setText("");
		}

		// The rating appears only for status 3 with a rating other than "0"; a non-numeric rating
		// makes parseFloat throw NumberFormatException.
		if(!notify.getRating().equalsIgnoreCase("0") && Status.equalsIgnoreCase("3")){
			holder.rating.setRating(Float.parseFloat(notify.getRating()));
			holder.rating.setVisibility(View.VISIBLE);
		}else{
			holder.rating.setVisibility(View.GONE);
		}

		// Since && binds tighter than ||, the review is hidden for status 4 with no acceptor name
		// or for status 3 with an empty review.
		holder.txt_review.setVisibility((notify.getStatus().equalsIgnoreCase("4") && notify.getAcceptusername() == null
				|| Status.equalsIgnoreCase("3") && notify.getReview().equalsIgnoreCase("") ? View.GONE: View.VISIBLE));
		
		// Status 3 with a review shows the review; status 4 with an acceptor who is neither this
		// user nor the business shows "By: " plus the name; any other case gives empty text.
		holder.txt_review.setText(Status.equalsIgnoreCase("3") && !notify.getReview().equalsIgnoreCase("") ? notify.getReview()
				:notify.getStatus().equalsIgnoreCase("4") && notify.getAcceptusername() != null && !notify.getAcceptusername().equalsIgnoreCase(null) && !notify.getAccepted_user_id().equalsIgnoreCase(sp.getUserId())
				&& !notify.getAccepted_user_id().equalsIgnoreCase(notify.getBusinessid()) ? (notify.getAcceptusername() != null && !notify.getAcceptusername().equals(null) && notify.getAcceptusername().length() > 0 ? "By: "+notify.getAcceptusername() : ""): "");

		holder.txt_date.setText(Func.CompareAndReturnDateToNotification(notify.getDate_created()));

		// With no logo a recycled row drops its earlier image and shows the placeholder.
		if(image.length()>0){
			Picasso.with(context).load(image).placeholder(R.drawable.profile).error(R.drawable.profile).transform(new CircleTransform()).fit().into(holder.img_sent_notification);
		}else{
			Picasso.with(context).cancelRequest(holder.img_sent_notification);
			holder.img_sent_notification.setImageResource(R.drawable.profile);
		}

		// With indexes holding 0 and 2, only rows 0 and 2 show the date header.
		if(indexes.contains(position)){ 
			holder.line_date.setVisibility(View.VISIBLE); 
		}else{ 
			holder.line_date.setVisibility(View.GONE); 
		}

		return convertView;
	}

	private void Intialize(){
		client = Func.getClient();
		sp = new SharedPref(context);

		dialog = new ProgressDialog(context);
		dialog.setMessage("Get status....");
		dialog.setCancelable(false);
	}

	class ViewHolder {
		TextView txt_shope_name;
		TextView txt_name;
		TextView txt_amount;
		TextView txt_review;
		TextView txt_status;
		TextView txt_date;
		TextView txt_type;

		ImageView img_sent_notification;
		LinearLayout line_date;
		RatingBar rating;
	}
}
