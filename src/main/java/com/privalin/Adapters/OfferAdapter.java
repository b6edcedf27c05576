/*
 * Binds Offerdata items to rows with the view-holder pattern: a new row has its four views looked
 * up once and kept in its tag, and a recycled row reuses them. Each call resets every field, since
 * a recycled row still holds its last offer. The date is turned into display text by
 * Func.CompareAndReturnDateToNotification, and an image URL is loaded by Picasso with the profile
 * drawable shown while loading and if loading fails.
 */
package com.privalin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalin.Models.Offerdata;
import com.privalin.R;
import com.privalin.Util.Func;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the offers list: title, message, day and, when the offer has one, its image.
 */
public class OfferAdapter extends ArrayAdapter<Offerdata> {

    private final LayoutInflater inflater;
    private final int resource;

    public OfferAdapter(Context context, int resource, ArrayList<Offerdata> list) {
        super(context, resource, list);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.txt_offer_title = (TextView) convertView.findViewById(R.id.txt_offer_title);
            holder.txt_offer_message = (TextView) convertView.findViewById(R.id.txt_offer_message);
            holder.txt_offer_date = (TextView) convertView.findViewById(R.id.txt_offer_date);
            holder.img_offer = (ImageView) convertView.findViewById(R.id.img_offer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the list passed to the constructor, which ArrayAdapter holds.
        Offerdata offer = getItem(position);
        holder.txt_offer_title.setText(offer.getTitle());
        holder.txt_offer_message.setText(offer.getMessage());
        holder.txt_offer_date.setText(Func.CompareAndReturnDateToNotification(offer.getDate_created()));
        // A null or empty URL hides the image; GONE also removes its space, so text-only offers
        // have no blank gap.
        if (offer.getImage() != null && offer.getImage().length() > 0) {
            holder.img_offer.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(offer.getImage()).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.img_offer);
        } else {
            holder.img_offer.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView txt_offer_title;
        TextView txt_offer_message;
        TextView txt_offer_date;
        ImageView img_offer;
    }
}
