/*
 * Drives a two-level expandable list in which each group is a category and each child is one of
 * that category's subcategories. Group and child rows are both read straight from the shared
 * productCategoryBO list by position, each with a title and an image loaded through Picasso. Group
 * rows change their text colour and arrow with the expanded state. Tapping a child row opens
 * SubCategoryProductsActivity for that subcategory and its parent category.
 */
package com.telvinia.snapmerchant.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.SubCategoryProductsActivity;
import com.telvinia.snapmerchant.bean.GSONCategorySubCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Called to list category hierachy
 */

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Public and held by reference, so entries changed from outside show up the next time the list
     * redraws; each entry's subcategory list must be non-null for child counts and child rows.
     */
    public List<GSONCategorySubCategory> productCategoryBO;

    public CustomExpandableListAdapter(Context context, List<GSONCategorySubCategory> productCategoryBO) {
        this.context = context;
        this.productCategoryBO = productCategoryBO;
    }

    /**
     * Returns the subcategory's description text, not the SubCategory itself.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.productCategoryBO.get(listPosition).getSubCategories()
                .get(expandedListPosition).getSubCategoryDescription();
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are just positions; with hasStableIds false the list does not rely on them to track
        // rows across data changes.
        return expandedListPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so a layout is inflated only when no row is
        // free; every field is set again below so no earlier child's text or image stays.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item, null);
        }
        TextView expandedListTextView = (TextView) convertView
                .findViewById(R.id.expandedListItem);
        expandedListTextView.setText(this.productCategoryBO.get(listPosition).getSubCategories()
                .get(expandedListPosition).getSubCategoryDescription());

        ImageView image = (ImageView) convertView.findViewById(R.id.sub_avatar);
        Picasso.with(context).load(this.productCategoryBO.get(listPosition).getSubCategories()
                .get(expandedListPosition).getSubCategoriesImage())
                .error(R.drawable.img_loading).into(image);

        // The listener is replaced on each bind, so a recycled row always opens the subcategory it
        // now shows rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SubCategoryProductsActivity.class);
                // keyWord is always sent empty and FromAdapter as "Yes"; only the category and
                // subcategory ids and names vary with the tapped row.
                i.putExtra("keyWord", "");
                i.putExtra("FromAdapter","Yes");
                i.putExtra("categoryId",productCategoryBO.get(listPosition).getCategoryId());
                i.putExtra("categoryName",productCategoryBO.get(listPosition).getCategoryDescription());
                i.putExtra("subCategoryId",productCategoryBO.get(listPosition).getSubCategories()
                        .get(expandedListPosition).getSubCategoryId());
                i.putExtra("subCategoryName",productCategoryBO.get(listPosition).getSubCategories()
                        .get(expandedListPosition).getSubCategoryDescription());
                context.startActivity(i);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Reads the category's subcategory list directly, so a null list here throws instead of
        // counting as zero children.
        return this.productCategoryBO.get(listPosition).getSubCategories()
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.productCategoryBO.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.productCategoryBO.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(final int listPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        GSONCategorySubCategory listTitle = (GSONCategorySubCategory) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.listTitle);

        ImageView image = (ImageView) convertView.findViewById(R.id.avatar);
        ImageView ivCategoryExpandedArrow = (ImageView) convertView.findViewById(R.id.catogrory_expanded_arrow);

        // Failed image loads fall back to img_loading, the same drawable used for child rows.
        Picasso.with(context).load(this.productCategoryBO.get(listPosition).getCategoriesImage())
                .error(R.drawable.img_loading).into(image);

        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(listTitle.getCategoryDescription());

        // Both branches set colour and arrow, so a recycled group row never keeps another group's
        // look; expanded groups get colorAccent with the up arrow, collapsed ones black with the
        // down arrow.
        if (isExpanded) {
            lblListHeader.setTextColor(context.getResources().getColor(R.color.colorAccent));
            ivCategoryExpandedArrow.setBackgroundResource(R.drawable.up);
        } else {
            lblListHeader.setTextColor(context.getResources().getColor(R.color.black));
            ivCategoryExpandedArrow.setBackgroundResource(R.drawable.down);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child reports as selectable, which lets child rows take taps.
        return true;
    }

}
