/*
 * Dialog that shows a searchable, multi-choice list of MultiSpinnerList items and reports the
 * checked ones through ItemPickerListner. The constructor inflates the caller's layout, pre-checks
 * items whose id appears in selectItems, wires up search, Done and Cancel, and then shows itself.
 * A click toggles the checked flag on the item object itself. The full list and the search results
 * hold the same objects, so a change made while filtering is seen by Done. searchText decides
 * whether a clicked position indexes the full list or arrSearlist, and filter swaps the adapter to
 * match.
 */
package com.app.tbmukt.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.MultiSpinnerList;
import com.app.tbmukt.util.Utility;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class MultiSelectItemListSelectAllDialog extends Dialog {

	/**
	 * Refers to the caller's dataList itself, not a copy, so check marks change the caller's item
	 * objects in place.
	 */
	private List<MultiSpinnerList> multiQuestions = new ArrayList<MultiSpinnerList>();
	private SelectionItemAdapter adapter;
	/**
	 * Search results; these are the same item objects as in multiQuestions, so toggling one here
	 * also toggles it in the full list.
	 */
	private final ArrayList<MultiSpinnerList> arrSearlist = new ArrayList<MultiSpinnerList>();

	private ListView listView;
	/**
	 * Search String
	 */
	private String searchText = "";

	@SuppressLint("InflateParams")
	public MultiSelectItemListSelectAllDialog(final Context context, String title, final List<MultiSpinnerList> selectItems,
			List<MultiSpinnerList> dataList, final int dialogLayoutId, final ItemPickerListner listener) {
		super(context);
		
		dismiss();
		

		
		ContextThemeWrapper cw = new ContextThemeWrapper(context, R.style.app_custom_dialog_theme);
		

		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(dialogLayoutId, null);
		
		View view = convertView.findViewById(R.id.llDone);
		view.setVisibility(View.VISIBLE);

		multiQuestions = dataList;
		SearchView searchView = convertView.findViewById(R.id.searchView);

		listView = convertView.findViewById(R.id.list_popup);

		// Lists with more than 10 items get a 350dp list, all others 300dp; for example, 11 items
		// give 350dp and 10 items give 300dp.
		if(dataList.size() > 10) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = Utility.dpToPx(context, 350);
			listView.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = Utility.dpToPx(context, 300);
			listView.setLayoutParams(params);
		}
		
		final TextView tvDialogTitle = convertView.findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setText(title);

		adapter = new SelectionItemAdapter(context, R.layout.dialog_checkbox_row, dataList);

		// Must come before setContentView below, because the window rejects feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (listView != null) {
			listView.setAdapter(adapter);
			if(dataList.size() > 3) {
				listView.setLayoutParams(listView.getLayoutParams());
			}
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Utility.animateView(view);
					adapter.setSelectedIndex(position);

					// While a query is active the adapter shows arrSearlist, so the clicked
					// position must index that list rather than the full one.
					if (searchText.isEmpty()) {
						multiQuestions.get(position).setChecked(!multiQuestions.get(position).isChecked());
						multiQuestions.get(position).isChecked();
					} else {
						arrSearlist.get(position).setChecked(!arrSearlist.get(position).isChecked());
						multiQuestions.get(position).isChecked();
					}

					adapter.notifyDataSetChanged();
				}
			});
			
			// Items are matched by id; the first matching entry is checked and the inner loop
			// stops, so a duplicate id in dataList checks only its first entry. Selected items
			// with an invalid id or no match are ignored. Items already checked in dataList stay
			// checked.
			if (selectItems != null && selectItems.size() > 0) {
				for (int i = 0; i < selectItems.size(); i++) {
					if(Utility.isValidString(selectItems.get(i).getId())) {
						for (int ilist = 0; ilist < multiQuestions.size(); ilist++) {
							if (selectItems.get(i).getId().equals(multiQuestions.get(ilist).getId())) {
								multiQuestions.get(ilist).setChecked(true);
								adapter.notifyDataSetChanged();
								break;
							}
						}//End For ListSize
					}
				}//End For selectItemSize
			}
			
			// The scan stops at the first unchecked item; null entries count as checked.
			boolean isAllChecked = true;
			for (MultiSpinnerList spnList : dataList) {
				if (spnList != null && !spnList.isChecked()) {
					isAllChecked = false;
					break;
				}
			}

		}
		
		// setupSearchView casts context to Activity, so the dialog must be built with an Activity
		// context.
		setupSearchView(searchView, context, dataList);
		
		/*----------btn DONE----------*/
		final TextView btnDone = convertView.findViewById(R.id.tvDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<MultiSpinnerList> allItems = new ArrayList<MultiSpinnerList>();
				Collection<MultiSpinnerList> filteredItems = new ArrayList<MultiSpinnerList>();
				
				/*------Keep only the checked items using a Guava filter and predicate-----*/
				FilterPredicate filterPredicate = new FilterPredicate();
				// The filtered view is copied into allItems, so the listener gets a snapshot in
				// list order rather than a live view.
				filteredItems = Collections2.filter(multiQuestions, filterPredicate.filterMultiSpnList);

				if (filteredItems != null && filteredItems.size() > 0) {
					allItems.addAll(filteredItems);
				} else {
					// When nothing is checked the listener receives null, not an empty list.
					allItems = null;
				}

				listener.OnDoneButton(MultiSelectItemListSelectAllDialog.this, allItems);
			}
		});

		/*----------btn CANCEL----------*/
		final TextView btnCancel = convertView.findViewById(R.id.tvCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes back the selectItems given at construction; check flags toggled in the
				// dialog are not reset here. Neither button handler dismisses the dialog; it is
				// passed to the listener instead.
				listener.OnCancelButton(MultiSelectItemListSelectAllDialog.this, selectItems);
			}
		});

		setContentView(convertView);
		AlertDialog.Builder builderw = new AlertDialog.Builder(cw);
		builderw.setView(convertView);
		builderw.create();
		
		setCanceledOnTouchOutside(false);
		
		// A newly built dialog is not yet showing, so this takes the show path; constructing the
		// dialog is enough to display it.
		if(isShowing()) {
			dismiss();
		} else {
			show();
		}
	}//End Constructor

	private void selectAll(boolean isAllChecked) {
		// With a query active, only the matching items change; otherwise every item in the full
		// list is set.
		if(Utility.isValidString(searchText)) {
			if(arrSearlist != null && arrSearlist.size() > 0) {
				for (int i = 0; i < arrSearlist.size(); i++) {
					if (isAllChecked) {
						arrSearlist.get(i).setChecked(true);
					} else {
						arrSearlist.get(i).setChecked(false);
					}
				}
			}
		} else {
			if(multiQuestions != null && multiQuestions.size() > 0) {
				for (int i = 0; i < multiQuestions.size(); i++) {
					if (isAllChecked) {
						multiQuestions.get(i).setChecked(true);
					} else {
						multiQuestions.get(i).setChecked(false);
					}
				}
			}
		}

		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@SuppressLint("InflateParams")
	private void setupSearchView(SearchView svCity, Context context, List<MultiSpinnerList> allItems) {
		SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
		// getSearchableInfo needs the Activity's component name; a context that is not an Activity
		// throws ClassCastException here.
		SearchableInfo info = searchManager.getSearchableInfo(((Activity) context).getComponentName());

		if (svCity != null) {
			svCity.setSearchableInfo(info);
			svCity.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String newText) {
					// Stored before filter runs so that later clicks know which list their
					// positions refer to.
					searchText = newText;
					filter(newText, allItems, context);
					return false;
				}
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}
			});
		}
	}

	/**
	 * Collects the items whose name contains the search text into arrSearlist
	 * and attaches the matching list to a new adapter.
	 * 
	 * @param text
	 *            User entered search String.
	 * @param allItems
	 *            List of all items to search in.
	 */
	private void filter(String text, List<MultiSpinnerList> allItems, Context context) {
		if (arrSearlist != null && allItems != null) {
			// Both the query and each name are lowercased with the default locale, so the contains
			// check ignores case; "ab" matches "Cab".
			text = text.toLowerCase(Locale.getDefault());
			arrSearlist.clear();
			// An empty query copies every item back, restoring the full list.
			if (text.length() == 0) {
				arrSearlist.addAll(allItems);
			} else {
				for (MultiSpinnerList item : allItems) {
					if (item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
						arrSearlist.add(item);
					}
				}
			}
		}

		// A new adapter replaces the field on each query change, so the click handler's
		// notifyDataSetChanged reaches the adapter now on screen.
		if (text.length() > 0) {
			adapter = new SelectionItemAdapter(context, R.layout.dialog_checkbox_row, arrSearlist);
		} else {
			adapter = new SelectionItemAdapter(context, R.layout.dialog_checkbox_row, allItems);
		}

		listView.setAdapter(adapter);

	}

	/*-----------------------inner class adapter--------------------*/
	private class SelectionItemAdapter extends ArrayAdapter<MultiSpinnerList> {

		private int rowResourceId;
		private List<MultiSpinnerList> list;
		/**
		 * Row position last clicked; -1 until a row is clicked.
		 */
		private int index = -1;

		public SelectionItemAdapter(Context context, int textViewResourceId, List<MultiSpinnerList> objects) {
			super(context, textViewResourceId, objects);
			rowResourceId = textViewResourceId;
			list = objects;
		}

		public void setSelectedIndex(int ix) {
			index = ix;
		}

		@Override
		public MultiSpinnerList getItem(int i) {
			return list.get(i);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowview = convertView;

			ViewHolder viewHolder = null;
			// New rows are inflated once and keep their CheckedTextView in a ViewHolder tag;
			// recycled rows reuse it.
			if (rowview == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				rowview = inflater.inflate(rowResourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.title = rowview.findViewById(R.id.tvCheckedItem);
				rowview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowview.getTag();
			}

			String name = list.get(position).getName();

			CheckedTextView title = viewHolder.title;
			// Set on every bind, because a recycled row still carries the check state of the item
			// it showed before.
			if (list.get(position).isChecked()) {
				title.setChecked(true);
			} else {
				title.setChecked(false);
			}

			title.setTag(name);
			title.setText(name);

			return rowview;

		}//End getView

		private class ViewHolder {
			CheckedTextView title;
		}
	}

	/**
	 * Callback for the done and cancel buttons of the dialog.
	 */
	public interface ItemPickerListner {
		/**
		 * list is null when no item is checked.
		 */
		void OnDoneButton(Dialog dialog, List<MultiSpinnerList> list);

		void OnCancelButton(Dialog dialog, List<MultiSpinnerList> selectItems);
	}
}
