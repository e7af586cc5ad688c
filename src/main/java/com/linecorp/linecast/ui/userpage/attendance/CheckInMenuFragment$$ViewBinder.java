/*
 * Connects CheckInMenuFragment's eight view fields to the views of its inflated layout, and later
 * releases them. bind looks up each id in the source view, fails with the quoted field description
 * when an id is absent, and casts the match to the field's declared type. unbind nulls the same
 * eight fields. CheckInMenuFragment calls these through ButterKnife.bind in onCreateView and
 * ButterKnife.unbind in onDestroyView, so the fields can be used only between those two calls.
 */
package com.linecorp.linecast.ui.userpage.attendance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class CheckInMenuFragment$$ViewBinder<T extends CheckInMenuFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Ids do not match field names one to one: for example, loadGroup comes from item_content and
    // containers from container, so a renamed layout id needs the matching change here.
    view = finder.findRequiredView(source, R.id.check_in_page_top, "field 'checkInPageImage'");
    target.checkInPageImage = finder.castView(view, R.id.check_in_page_top, "field 'checkInPageImage'");
    view = finder.findRequiredView(source, R.id.check_in_page_intro, "field 'checkInPageContent'");
    target.checkInPageContent = finder.castView(view, R.id.check_in_page_intro, "field 'checkInPageContent'");
    view = finder.findRequiredView(source, R.id.item_first_group, "field 'checkInPageFirstItemGroup'");
    target.checkInPageFirstItemGroup = finder.castView(view, R.id.item_first_group, "field 'checkInPageFirstItemGroup'");
    view = finder.findRequiredView(source, R.id.item_last_group, "field 'checkInPageLastItemGroup'");
    target.checkInPageLastItemGroup = finder.castView(view, R.id.item_last_group, "field 'checkInPageLastItemGroup'");
    view = finder.findRequiredView(source, R.id.item_content, "field 'loadGroup'");
    target.loadGroup = finder.castView(view, R.id.item_content, "field 'loadGroup'");
    view = finder.findRequiredView(source, R.id.check_in_page, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.check_in_page, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.container, "field 'containers'");
    target.containers = finder.castView(view, R.id.container, "field 'containers'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
  }

  @Override public void unbind(T target) {
    // Clearing every bound field stops the fragment from holding views of a destroyed layout, so
    // each field added to bind needs a matching line here.
    target.checkInPageImage = null;
    target.checkInPageContent = null;
    target.checkInPageFirstItemGroup = null;
    target.checkInPageLastItemGroup = null;
    target.loadGroup = null;
    target.rootView = null;
    target.containers = null;
    target.scrollView = null;
  }
}
