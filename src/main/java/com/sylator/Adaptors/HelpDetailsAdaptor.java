/*
 * Pages through a fixed set of help images for one help topic inside a ViewPager. The constructor
 * fixes the topic index and the language, and getCount takes the page count from the array for
 * that index. instantiateItem inflates help_layout and sets the image at the page position, taking
 * it from the unsuffixed arrays when lang is "tr" and from the en arrays otherwise. Each page view
 * is added to the pager in instantiateItem, returned as its key and removed again in destroyItem.
 * isViewFromObject matches a page to its key by identity.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylator.R;

public class HelpDetailsAdaptor extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Topic selector: 0 to 10 map to images1 through images11; any other value makes getCount
     * return zero, so no pages are created.
     */
    private int mIndex = 0;
    /**
     * Compared exactly with "tr"; any other string selects the en arrays.
     */
    private String mLang = "";
    /**
     * getCount reads lengths from these arrays only, so each en array below must hold at least as
     * many images as its partner here; for topic 0 both hold twelve, giving twelve pages.
     */
    private Integer[] images1 = {R.drawable.a1a1,R.drawable.a1a2,R.drawable.a1a3,R.drawable.a1a4,
            R.drawable.a1a5,R.drawable.a1a6,R.drawable.a1a7,R.drawable.a1a8,R.drawable.a1a9,R.drawable.a1a10,R.drawable.a1a11,R.drawable.a1a12};
    private Integer[] images2 = {R.drawable.a2a1,R.drawable.a2a2,R.drawable.a2a3,R.drawable.a2a4,
            R.drawable.a2a5,R.drawable.a2a6,R.drawable.a2a7,R.drawable.a2a8};
    private Integer[] images3 = {R.drawable.a3a1,R.drawable.a3a2,R.drawable.a3a3,R.drawable.a3a4,
            R.drawable.a3a5,R.drawable.a3a6,R.drawable.a3a7,R.drawable.a3a8,R.drawable.a3a9};
    private Integer[] images4 = {R.drawable.a4a1,R.drawable.a4a2,R.drawable.a4a3,R.drawable.a4a4,
            R.drawable.a4a5,R.drawable.a4a6,R.drawable.a4a7,R.drawable.a4a8,R.drawable.a4a9,R.drawable.a4a10};
    private Integer[] images5 = {R.drawable.a5a1,R.drawable.a5a2,R.drawable.a5a3,R.drawable.a5a4,
            R.drawable.a5a5,R.drawable.a5a6,R.drawable.a5a7,R.drawable.a5a8,R.drawable.a5a9,R.drawable.a5a10};
    private Integer[] images6 = {R.drawable.a6a1,R.drawable.a6a2,R.drawable.a6a3,R.drawable.a6a4,
            R.drawable.a6a5};
    private Integer[] images7 = {R.drawable.a7a1,R.drawable.a7a2,R.drawable.a7a3,R.drawable.a7a4,
            R.drawable.a7a5,R.drawable.a7a6};
    private Integer[] images8 = {R.drawable.a8a1,R.drawable.a8a2,R.drawable.a8a3};
    private Integer[] images9 = {R.drawable.a9a1,R.drawable.a9a2};
    private Integer[] images10 = {R.drawable.a10a1,R.drawable.a10a2,R.drawable.a10a3,R.drawable.a10a4,R.drawable.a10a5,R.drawable.a10a6,R.drawable.a10a7};
    private Integer[] images11 = {R.drawable.a11a1,R.drawable.a11a2};

    /**
     * English counterparts of the arrays above, in the same page order, used whenever lang is not
     * "tr".
     */
    private Integer[] images1en = {R.drawable.a1a1en,R.drawable.a1a2en,R.drawable.a1a3en,R.drawable.a1a4en,
            R.drawable.a1a5en,R.drawable.a1a6en,R.drawable.a1a7en,R.drawable.a1a8en,R.drawable.a1a9en,R.drawable.a1a10en,R.drawable.a1a11en,R.drawable.a1a12en};
    private Integer[] images2en = {R.drawable.a2a1en,R.drawable.a2a2en,R.drawable.a2a3en,R.drawable.a2a4en,
            R.drawable.a2a5en,R.drawable.a2a6en,R.drawable.a2a7en,R.drawable.a2a8en};
    private Integer[] images3en = {R.drawable.a3a1en,R.drawable.a3a2en,R.drawable.a3a3en,R.drawable.a3a4en,
            R.drawable.a3a5en,R.drawable.a3a6en,R.drawable.a3a7en,R.drawable.a3a8en,R.drawable.a3a9en};
    private Integer[] images4en = {R.drawable.a4a1en,R.drawable.a4a2en,R.drawable.a4a3en,R.drawable.a4a4en,
            R.drawable.a4a5en,R.drawable.a4a6en,R.drawable.a4a7en,R.drawable.a4a8en,R.drawable.a4a9en,R.drawable.a4a10en};
    private Integer[] images5en = {R.drawable.a5a1en,R.drawable.a5a2en,R.drawable.a5a3en,R.drawable.a5a4en,
            R.drawable.a5a5en,R.drawable.a5a6en,R.drawable.a5a7en,R.drawable.a5a8en,R.drawable.a5a9en,R.drawable.a5a10en};
    private Integer[] images6en = {R.drawable.a6a1en,R.drawable.a6a2en,R.drawable.a6a3en,R.drawable.a6a4en,
            R.drawable.a6a5en};
    private Integer[] images7en = {R.drawable.a7a1en,R.drawable.a7a2en,R.drawable.a7a3en,R.drawable.a7a4en,
            R.drawable.a7a5en,R.drawable.a7a6en};
    private Integer[] images8en = {R.drawable.a8a1en,R.drawable.a8a2en,R.drawable.a8a3en};
    private Integer[] images9en = {R.drawable.a9a1en,R.drawable.a9a2en};
    private Integer[] images10en = {R.drawable.a10a1en,R.drawable.a10a2en,R.drawable.a10a3en,R.drawable.a10a4en,R.drawable.a10a5en,R.drawable.a10a6en,R.drawable.a10a7en};
    private Integer[] images11en = {R.drawable.a11a1en,R.drawable.a11a2en};

    /**
     * Index and language are fixed for the adapter's whole life, so showing another topic or
     * language needs a new adapter.
     */
    public HelpDetailsAdaptor(Context context, int index, String lang) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        mIndex = index;
        mLang = lang;
    }

    @Override
    public int getCount() {
        // Stays zero when mIndex matches no case. Example: index 7 reads images8.length, giving
        // three pages at positions 0 to 2.
        int count = 0;
        switch (mIndex) {
            case 0: count = images1.length; break;
            case 1: count = images2.length; break;
            case 2: count = images3.length; break;
            case 3: count = images4.length; break;
            case 4: count = images5.length; break;
            case 5: count = images6.length; break;
            case 6: count = images7.length; break;
            case 7: count = images8.length; break;
            case 8: count = images9.length; break;
            case 9: count = images10.length; break;
            case 10: count = images11.length; break;
        }
        return count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent, so the root's layout_ attributes are not applied; the pager
        // attaches the view further down.
        View view = layoutInflater.inflate(R.layout.help_layout, null);
        ImageView imageView = view.findViewById(R.id.imageHelpDetailMenus);

        // The language test runs once per page, and both branches map the index the same way:
        // index 2 at position 4 gives images3[4] for "tr" or images3en[4] otherwise.
        if(mLang.equals("tr")) {
            switch (mIndex) {
                case 0:
                    imageView.setImageResource(images1[position]);
                    break;
                case 1:
                    imageView.setImageResource(images2[position]);
                    break;
                case 2:
                    imageView.setImageResource(images3[position]);
                    break;
                case 3:
                    imageView.setImageResource(images4[position]);
                    break;
                case 4:
                    imageView.setImageResource(images5[position]);
                    break;
                case 5:
                    imageView.setImageResource(images6[position]);
                    break;
                case 6:
                    imageView.setImageResource(images7[position]);
                    break;
                case 7:
                    imageView.setImageResource(images8[position]);
                    break;
                case 8:
                    imageView.setImageResource(images9[position]);
                    break;
                case 9:
                    imageView.setImageResource(images10[position]);
                    break;
                case 10:
                    imageView.setImageResource(images11[position]);
                    break;
            }
        }
        else
        {
            // Same mapping as the branch above, but reading the en arrays; position stays within
            // bounds because getCount comes from the arrays of equal length.
            switch (mIndex) {
                case 0:
                    imageView.setImageResource(images1en[position]);
                    break;
                case 1:
                    imageView.setImageResource(images2en[position]);
                    break;
                case 2:
                    imageView.setImageResource(images3en[position]);
                    break;
                case 3:
                    imageView.setImageResource(images4en[position]);
                    break;
                case 4:
                    imageView.setImageResource(images5en[position]);
                    break;
                case 5:
                    imageView.setImageResource(images6en[position]);
                    break;
                case 6:
                    imageView.setImageResource(images7en[position]);
                    break;
                case 7:
                    imageView.setImageResource(images8en[position]);
                    break;
                case 8:
                    imageView.setImageResource(images9en[position]);
                    break;
                case 9:
                    imageView.setImageResource(images10en[position]);
                    break;
                case 10:
                    imageView.setImageResource(images11en[position]);
                    break;
            }
        }

        // The cast ties this adapter to a ViewPager container; any other ViewGroup throws
        // ClassCastException.
        ViewPager vp = (ViewPager) container;
        // The page has to be attached here for the pager to show it; returning the same view makes
        // it the key that destroyItem and isViewFromObject receive later.
        vp.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view that instantiateItem returned for this position, so the cast holds
        // and removal detaches exactly that page.
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity is enough because each key object is the page view itself.
        return view == object;
    }
}
