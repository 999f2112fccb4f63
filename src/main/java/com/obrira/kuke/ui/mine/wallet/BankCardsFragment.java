/*
 * Lists the customer's bound bank cards and lets a tapped card be unbound after a confirmation
 * dialog. The list is fetched from the server in every onStart. The delete request runs in a
 * ProgressTask, and the row is dropped from the adapter only when the server reports SUCCESS. A
 * link at the top opens AddBankCardActivity.
 */
package com.obrira.kuke.ui.mine.wallet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.BankCard;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.common.fragment.dialog.ConfirmDialogFragment;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.ui.mine.adapter.BankCardAdapter;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

import java.util.List;

import retrofit.client.Response;

public class BankCardsFragment extends BaseFragment implements OnItemClickListener {

    private RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance and replaced with a new adapter in each
     * onCreateView. The onStart callback fills whichever adapter the field holds when the response
     * arrives.
     */
    public static BankCardAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_cards, container, false);

        TextView tvAddBankCard = (TextView) view.findViewById(R.id.tvAddBankCard);
        tvAddBankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a card is added there, returning here runs onStart again, which reloads
                // the list.
                startActivity(AddBankCardActivity.getIntent(getActivity()));
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BankCardAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    /**
     * Reloading in onStart rather than once in onCreateView keeps the list in step with cards
     * added or removed elsewhere. It needs a stored customer, since it reads its id directly.
     */
    @Override
    public void onStart() {
        super.onStart();
        getAppContext().getHttpService().getBankCardsByCustomerId(PreferenceUtil.getInstance().getCustomer().getCustomerId(), new AppCallback<List<BankCard>>() {
            @Override
            public void success(List<BankCard> bankCards, Response response) {
                // The server list replaces the adapter contents, so an empty response clears the
                // list.
                adapter.set(bankCards);
            }
        });
    }

    @Override
    public void onItemClick(View view, final int position) {
        // The card is captured now. Its row is removed only after the server reports SUCCESS.
        final BankCard bankCard = adapter.get(position);
        // The dialog names the card by its bank name, which holds the combined card and bank text
        // that step 2 saves.
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance("提示","是否解除 " + bankCard.getBankName() +" 绑定？");
        dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new ProgressTask<ExecuteResult>(getActivity(),"正在解除绑定...") {
                    @Override
                    public ExecuteResult call() throws Exception {
                        // Deletes by card id, so the request stays correct even if the list has
                        // been reloaded and positions have shifted.
                        return getAppContext().getHttpService().deleteBankCard(bankCard.getCardId());
                    }

                    @Override
                    protected void onSuccess(ExecuteResult executeResult) throws Exception {
                        // Any result other than SUCCESS shows nothing and leaves the row in place.
                        switch (executeResult.getResultCode()){
                            case SUCCESS:
                                getAppContext().showToastShort("解除绑定成功！");
                                adapter.remove(bankCard);
                                break;

                            default:
                                break;
                        }
                    }
                }.execute();
            }
        });
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        dialogFragment.show(getChildFragmentManager(),"ConfirmDialogFragment");
    }
}
