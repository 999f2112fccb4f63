/*
 * Collects the cardholder's name and card number as the first of two steps for adding a bank card.
 * A click on Next checks both fields, and only if every check passes does it replace the fragment
 * container with step 2, passing the untrimmed name and number to it. Step 2 is put on the back
 * stack, so Back returns here with the typed values still in place.
 */
package com.obrira.kuke.ui.mine.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.ValidatorUtils;
import com.obrira.kuke.ui.common.fragment.BaseFragment;

public class AddBankCardStep1Fragment extends BaseFragment {
    private EditText etName;
    private EditText etCardCode;
    private Button btnNext;


    public static AddBankCardStep1Fragment newInstance() {
        return new AddBankCardStep1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_bank_card_step1, container, false);
        // Must run before the listener is attached, because the listener reads all three fields.
        initVies(view);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String cardCode = etCardCode.getText().toString();

                // Every check runs before deciding, so one click can show errors on both fields
                // together.
                boolean pass = true;
                if(StringUtils.isBlank(name)){
                    etName.setError("请输入持卡人姓名");
                    pass = false;
                }
                if(StringUtils.isBlank(cardCode)){
                    etCardCode.setError("请输入银行卡号");
                    pass = false;
                }else if(cardCode.trim().length()<12 || cardCode.trim().length()>19){
                    etCardCode.setError("请输入正确位数的银行卡号");
                    pass = false;
                }else if(!ValidatorUtils.validBankCard(cardCode)){
                    etCardCode.setError("输入错误,请检查卡号是否正确");
                    pass = false;
                }
                if(pass){
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragmentContainer,AddBankCardStep2Fragment.newInstance(name,cardCode))
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        return view;
    }

    private void initVies(View view) {
        etName = (EditText) view.findViewById(R.id.etName);
        etCardCode = (EditText) view.findViewById(R.id.etCardCode);
        btnNext = (Button) view.findViewById(R.id.btnNext);
    }
}
