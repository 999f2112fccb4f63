/*
 * Shows the current customer's coupons in a list that is refreshed from the server in every
 * onStart. When the returned list is empty, the list is hidden and a layout with a button is shown
 * in its place, and that button opens KookerActivity. The adapter and both views are created in
 * onCreateView, so the onStart callback relies on them existing.
 */
package com.obrira.kuke.ui.mine.wallet;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obrira.kuke.R;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.dashboard.KookerActivity;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.ui.mine.adapter.CouponAdapter;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.CustomerCoupon;

import java.util.List;

import retrofit.client.Response;

public class CouponsFragment extends BaseFragment implements OnItemClickListener {

    private RecyclerView recyclerView;
    /**
     * Each onCreateView replaces it with a new one bound to the current view.
     */
    private CouponAdapter adapter;
    private Button go;
    /**
     * The empty-state layout. It and the RecyclerView are kept mutually exclusive: exactly one is
     * visible after each load.
     */
    private LinearLayout empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);

        // Found in the same layout as the list, the button is reached through the empty-state
        // layout.
        go = (Button) view.findViewById(R.id.btn_coupons_go);
        empty = (LinearLayout) view.findViewById(R.id.jump_layout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CouponAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(KookerActivity.generateIntent(getActivity()));
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the customer id read directly from preferences, unlike the bank-card list, which
        // reads it from the stored customer object.
        getAppContext().getHttpService().getCouponsByCustomerId(PreferenceUtil.getInstance().getCustomerId(), new AppCallback<List<CustomerCoupon>>() {
            @Override
            public void success(List<CustomerCoupon> coupons, Response response) {
                adapter.set(coupons);
                // The count is read from the adapter after set(), so the visibility follows what
                // the adapter actually holds. For example, an empty response shows the empty
                // layout and hides the list.
                if (adapter.getItemCount() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    empty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        final CustomerCoupon coupon = adapter.get(position);
    }
}
