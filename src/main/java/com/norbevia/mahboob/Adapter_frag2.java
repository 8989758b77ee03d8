/*
 * Adapts a list of Group objects to a RecyclerView in one of two modes fixed by the type string.
 * "sound" inflates items_sound and leaves rows unbound. Any other value inflates items_book2 and
 * binds a name, a Base64-decoded cover and a click handler. A tap reuses Adapter_frag1's static
 * OpenBook intent, passes subjectTitle and type through unchanged and opens BookDetails. The row
 * count is capped at MaxSize, and UpdateItems redraws after the caller edits its list.
 */
package com.norbevia.mahboob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class Adapter_frag2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public Context context;

    ArrayList<Group> Items;
    /**
     * Must not be null, because onCreateViewHolder, onBindViewHolder and the holder constructor
     * all call type.equals.
     */
    String type;
    String subjectTitle;

    /**
     * Replaced by the constructor argument; passing 0 there would make getItemCount return 0 and
     * show nothing.
     */
    int MaxSize = 0;


    int ColsName = 0;
    int ColsImage = 1;
    int ColsId = 0;
    int ColsTitle = 1;
    int ColsInfo = 2;
    int ColsEnable = 3;
    int ColsType = 4;

    public Adapter_frag2(Context cont, ArrayList<Group> s, String subTitle, String t, int MaxItemForShow)
    {
        this.context = cont;
        this.Items = s;
        this.type = t;
        this.subjectTitle = subTitle;
        this.MaxSize = MaxItemForShow;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        // The layout choice and the holder constructor test the same type, so a holder always
        // matches the layout it was built with.
        if (type.equals("sound"))
            view = LayoutInflater.from(context).inflate(R.layout.items_sound, parent, false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.items_book2, parent, false);
        return new CellFeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position)
    {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Yekan.ttf");

        // sound items are not bound
        if (!type.equals("sound"))
        {
            final CellFeedViewHolder holder = (CellFeedViewHolder) viewholder;
            holder.name.setText(Items.get(position).name);
            holder.name.setTypeface(tf);

            // Malformed Base64 throws here, and undecodable image bytes give a null bitmap, which
            // clears the image.
            byte[] decodedString = Base64.decode(Items.get(position).GetImage(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.image.setImageBitmap(decodedByte);


            holder.card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Adapter_frag1.OpenBook = new Intent(context, BookDetails.class);
                    Adapter_frag1.OpenBook.putExtra("id",Items.get(position).GetId());
                    Adapter_frag1.OpenBook.putExtra("name",Items.get(position).GetName());
                    Adapter_frag1.OpenBook.putExtra("info",Items.get(position).GetInfo());
                    Adapter_frag1.OpenBook.putExtra("price",Items.get(position).GetPrice());
                    Adapter_frag1.OpenBook.putExtra("image",Items.get(position).GetImage());
                Adapter_frag1.OpenBook.putExtra("sampleMode", Items.get(position).GetSample());
                    // Unlike Adapter_frag1, subject and type go into the intent whole, not split
                    // on '#'.
                    Adapter_frag1.OpenBook.putExtra("subject", subjectTitle);
                    Adapter_frag1.OpenBook.putExtra("type", type);

                    context.startActivity(Adapter_frag1.OpenBook);
                }
            });
        }

    }

    @Override
    public int getItemCount()
    {
        // Returns the smaller of Items.size() and MaxSize: 2 items with MaxSize 10 gives 2.
        return Items.size() < MaxSize ? Items.size() : MaxSize;
    }

    public void UpdateItems()
    {
        notifyDataSetChanged();
    }

    private class CellFeedViewHolder extends RecyclerView.ViewHolder
    {
        ImageView image;
        TextView name;
        CardView card;

        ImageView imgMore;
        ImageView imgPlay;
        ImageView imgRow;
        TextView txtRow;
        TextView txtTime;
        TextView txtName;
        Button btnShop;

        public CellFeedViewHolder(View view)
        {
            super(view);
            // In sound mode no views are looked up, so image, name and card stay null.
            // onBindViewHolder skips that mode, so those null fields are never touched.
            if (!type.equals("sound"))
            {
                image = (ImageView) view.findViewById(R.id.imgBook2);
                name = (TextView) view.findViewById(R.id.txtBookPrice2);
                card = (CardView) view.findViewById(R.id.cardViewBookItem2);
            }
        }
    }


}
