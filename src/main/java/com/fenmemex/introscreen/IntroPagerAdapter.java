/*
 * Supplies ViewPager pages from a list of IntroScreenItem, inflating one layout per position and
 * filling its image, title and description from the item at that index. The inflated page view
 * itself is the key object returned by instantiateItem. That is why isViewFromObject compares by
 * identity and destroyItem casts the key back to a View to remove it.
 */
package com.fenmemex.introscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;

import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {
    public Context context;
    /**
     * Positions index straight into this list; getCount reports its size, so the pager only asks
     * for positions 0 to size() - 1.
     */
    public List<IntroScreenItem> items;

    public IntroPagerAdapter(Context context, List<IntroScreenItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null parent, the root's layout params from the file are not applied here; the
        // view is attached to the container further down.
        View layoutScreen = inflater.inflate(LayoutRes.layout_screen, null);

        AppCompatImageView introImg = layoutScreen.findViewById(ViewIds.intro_img);
        TextView introTitle = layoutScreen.findViewById(ViewIds.intro_title);
        TextView introDescription = layoutScreen.findViewById(ViewIds.intro_description);

        introTitle.setText(
                this.items.get(position)
                        .getTitle()
        );
        introDescription.setText(
                this.items.get(position)
                        .getDescription()
        );
        introImg.setImageResource(
                this.items.get(position)
                        .getImageResId()
        );

        // The page must be added to the container before it is returned, since the pager only
        // shows views attached to it.
        container.addView(layoutScreen);

        return layoutScreen;
    }
}
