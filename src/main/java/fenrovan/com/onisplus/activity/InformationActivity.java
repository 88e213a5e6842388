package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.view.RippleView;

import java.util.HashMap;

public class InformationActivity extends CustomCompatActivity {

    RippleView rv_pay_for_license;          // Лийсэнс төлбөр төлөх лабель ripple view
    RippleView rv_connect_to_printer;       // Хэвлэгч холбох лабель ripple view
    RippleView rv_register_goods;           // Бараа бүртгэх лабель ripple view
    RippleView rv_doing_sales;              // Борлуулалт хийх лабель ripple view
    RippleView rv_doing_refund;             // Буцаалт хийх лабель ripple view
    RippleView rv_configure_account;       // Тохиргоо хийх лабель ripple view
    RippleView rv_change_password;          // Нууц үг солих лабель ripple view
    RippleView rv_back;                     // Буцах товч лабелиийн доор байгаа ripple view

    ImageView iv_first;                     // Дээш доош төлөвтэй зураг лийсэнс төлбөр төлөхийн зүүн талд байгаа зураг
    ImageView iv_second;                    // Дээш доош төлөвтэй зураг хэвлэгч холбохын зүүн талд байгаа зураг
    ImageView iv_third;                     // Дээш доош төлөвтэй зураг бараа бүртгэхийн зүүн талд байгаа зураг
    ImageView iv_fourth;                    // Дээш доош төлөвтэй зураг борлуулалт хийхийн зүүн талд байгаа зураг
    ImageView iv_fifth;                     // Дээш доош төлөвтэй зураг буцаалт хийхийн зүүн талд байгаа зураг
    ImageView iv_sixth;                     // Дээш доош төлөвтэй зураг тохиргоо хийхийн зүүн талд байгаа зураг
    ImageView iv_seventh;                   // Дээш доош төлөвтэй зураг нууц үг солихийн зүүн талд байгаа зураг

    LinearLayout ll_license_payment;        // Лийсэнс төлбөрийн дэлгэрэнгүй layout
    LinearLayout ll_connect_to_printer;     // Хэвлэгч холбохын дэлгэрэнгүй layout
    LinearLayout ll_register_goods;         // Бараа бүртгэхийн дэлгэрэнгүй layout
    LinearLayout ll_doing_sales;            // Борлуулалт хийхийн дэлгэрэнгүй layout
    LinearLayout ll_doing_refund;           // Буцаалт хийхийн дэлгэрэнгүй layout
    LinearLayout ll_configure_account;      // Тохиргоо хийхийн дэлгэрэнгүй layout

    LinearLayout lastSelected;              // Сүүлд сонгогдсон layout
    ImageView lastImageSelected;            // Сүүлд сонгогдсон layout с хамаарсан zураг

    HashMap<Integer, ImageView> imageViewHashMap;   // RippleView с хамаарсан дээш доош сумаа хадгалж байна
    HashMap<Integer, LinearLayout> layoutHashMap;   // RippleView с хамаарсан мэдээлэл бүхий layout ийг хадгалж байна

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        rv_pay_for_license = findViewById(R.id.rv_pay_for_license);
        rv_connect_to_printer = findViewById(R.id.rv_connect_to_printer);
        rv_register_goods = findViewById(R.id.rv_register_goods);
        rv_doing_sales = findViewById(R.id.rv_doing_sales);
        rv_doing_refund = findViewById(R.id.rv_refund);
        rv_configure_account = findViewById(R.id.rv_configure_account);
        rv_change_password = findViewById(R.id.rv_change_password);

        rv_back = findViewById(R.id.rv_back);

        iv_first = findViewById(R.id.iv_arrow_first);
        iv_second = findViewById(R.id.iv_arrow_second);
        iv_third = findViewById(R.id.iv_arrow_third);
        iv_fourth = findViewById(R.id.iv_arrow_fourth);
        iv_fifth = findViewById(R.id.iv_arrow_fifth);
        iv_sixth = findViewById(R.id.iv_arrow_sixth);
        iv_seventh = findViewById(R.id.iv_arrow_seventh);

        layoutHashMap = new HashMap<>();
        imageViewHashMap = new HashMap<>();

        imageViewHashMap.put(R.id.rv_pay_for_license, (ImageView) findViewById(R.id.iv_arrow_first));
        imageViewHashMap.put(R.id.rv_connect_to_printer, (ImageView) findViewById(R.id.iv_arrow_second));
        imageViewHashMap.put(R.id.rv_register_goods, (ImageView) findViewById(R.id.iv_arrow_third));
        imageViewHashMap.put(R.id.rv_doing_sales, (ImageView) findViewById(R.id.iv_arrow_fourth));
        imageViewHashMap.put(R.id.rv_refund, (ImageView) findViewById(R.id.iv_arrow_fifth));
        imageViewHashMap.put(R.id.rv_configure_account, (ImageView) findViewById(R.id.iv_arrow_sixth));
        imageViewHashMap.put(R.id.rv_change_password, (ImageView) findViewById(R.id.iv_arrow_seventh));

        layoutHashMap.put(R.id.rv_pay_for_license, (LinearLayout) findViewById(R.id.ll_license_payment));
        layoutHashMap.put(R.id.rv_connect_to_printer, (LinearLayout) findViewById(R.id.ll_connect_printer));
        layoutHashMap.put(R.id.rv_register_goods, (LinearLayout) findViewById(R.id.ll_register_goods));
        layoutHashMap.put(R.id.rv_doing_sales, (LinearLayout) findViewById(R.id.ll_doing_sales));
        layoutHashMap.put(R.id.rv_refund, (LinearLayout) findViewById(R.id.ll_doing_refund));
        layoutHashMap.put(R.id.rv_configure_account, (LinearLayout) findViewById(R.id.ll_configuring_account));
        layoutHashMap.put(R.id.rv_change_password, (LinearLayout) findViewById(R.id.ll_change_password));

        rv_pay_for_license.setOnRippleCompleteListener(this);
        rv_connect_to_printer.setOnRippleCompleteListener(this);
        rv_register_goods.setOnRippleCompleteListener(this);
        rv_doing_sales.setOnRippleCompleteListener(this);
        rv_doing_refund.setOnRippleCompleteListener(this);
        rv_configure_account.setOnRippleCompleteListener(this);
        rv_change_password.setOnRippleCompleteListener(this);
        rv_back.setOnRippleCompleteListener(this);

    }
    @Override
    public void onComplete(RippleView rv) {
        super.onComplete(rv);
        if (rv.getId() == R.id.rv_back) {
            finish_activity();
        } else {
            // Анх ll-үүдийг дарсан үед
            if (lastSelected == null) {
                lastSelected = layoutHashMap.get(rv.getId());
                lastSelected.setVisibility(View.VISIBLE);
                lastImageSelected = imageViewHashMap.get(rv.getId());
                lastImageSelected.setRotation(270);

                // Сүүлд сонгогдсон нь тухайн сонгосон нь ижилхэн эсэх шалгана.
            } else if (lastSelected == layoutHashMap.get(rv.getId())) {

                // Нөгөө дэлгэрэнгүй үг нуугдсан байвал дэлгэцнээ харуулна.
                if (lastSelected.getVisibility() == View.GONE) {
                    lastSelected.setVisibility(View.VISIBLE);
                    lastImageSelected.setRotation(270);

                    // Харагдаж байвал нуудаг
                } else {
                    lastSelected.setVisibility(View.GONE);
                    lastImageSelected.setRotation(180);
                }

                // Өөр item дарсан үед өмнө дарсан item ыг нууж өөрийгөө харуулна
            } else {
                lastSelected.setVisibility(View.GONE);
                lastImageSelected.setRotation(180);
                lastSelected = layoutHashMap.get(rv.getId());
                lastSelected.setVisibility(View.VISIBLE);
                lastImageSelected = imageViewHashMap.get(rv.getId());
                lastImageSelected.setRotation(270);
            }
        }
    }
    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
