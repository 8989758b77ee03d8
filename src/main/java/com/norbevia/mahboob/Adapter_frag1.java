/*
 * Feeds a RecyclerView with book cards from a list of Group objects, showing at most MaxSize of
 * them. Each bind sets the card's name in the Yekan font and decodes the Group's Base64 image into
 * a bitmap. Tapping a card fills the shared static OpenBook intent with that book's fields plus
 * two '#'-separated parts of SubjectTitle, then starts BookDetails.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class Adapter_frag1 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public Context context;

    String SubjectTitle;

    /**
     * Held by reference, not copied, so changes the caller makes to its list appear after
     * UpdateItems.
     */
    ArrayList<Group> Books;
    int MaxSize;

    int ColsName = 0;
    int ColsImage = 1;
    int ColsId = 0;
    int ColsTitle = 1;
    int ColsInfo = 2;
    int ColsEnable = 4;
    int ColsType = 3;

    public Adapter_frag1(Context cont, ArrayList<Group> s, String subTitle, int maxItemForShowing)
    {
        this.context = cont;
        this.Books = s;
        SubjectTitle = subTitle;
        MaxSize = maxItemForShowing;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.items_book, parent, false);
        return new CellFeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position)
    {
        final CellFeedViewHolder holder = (CellFeedViewHolder) viewholder;
        holder.name.setText(Books.get(position).name);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Yekan.ttf");
        holder.name.setTypeface(tf);

        // Base64.decode throws IllegalArgumentException on malformed input. If the bytes are not
        // an image, decodeByteArray returns null and the ImageView ends up empty.
        byte[] decodedString = Base64.decode(Books.get(position).GetImage(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        holder.image.setImageBitmap(decodedByte);


        holder.card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The click uses the position captured at bind time and overwrites the static
                // OpenBook before starting BookDetails.
                OpenBook = new Intent(context, BookDetails.class);
                OpenBook.putExtra("id", Books.get(position).GetId());
                OpenBook.putExtra("name", Books.get(position).GetName());
                OpenBook.putExtra("info", Books.get(position).GetInfo());
                OpenBook.putExtra("price", Books.get(position).GetPrice());
                OpenBook.putExtra("image", Books.get(position).GetImage());
                OpenBook.putExtra("sampleMode", Books.get(position).GetSample());
                // ColsTitle (1) and ColsType (3) index the '#'-split SubjectTitle: for "a#b#c#d"
                // the subject is "b" and the type is "d". Fewer than four parts throws
                // ArrayIndexOutOfBoundsException on tap.
                OpenBook.putExtra("subject", SubjectTitle.split("#")[ColsTitle]);
                OpenBook.putExtra("type", SubjectTitle.split("#")[ColsType]);

                context.startActivity(OpenBook);
            }
        });
    }

    /**
     * Static and shared with Adapter_frag2, which assigns it the same way, so it holds only the
     * most recently built intent.
     */
    static Intent OpenBook;

    @Override
    public int getItemCount()
    {
        // Smaller of list size and MaxSize: 12 books with MaxSize 5 show 5, and 3 books show 3.
        return Books.size() < MaxSize ? Books.size() : MaxSize;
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


        public CellFeedViewHolder(View view)
        {
            super(view);
            image = (ImageView) view.findViewById(R.id.imgBook);
            name = (TextView) view.findViewById(R.id.txtBookPrice);
            card = (CardView) view.findViewById(R.id.cardViewBookItem);

        }
    }


}
