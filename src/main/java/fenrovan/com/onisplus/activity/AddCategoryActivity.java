/*
 * Lets the user create a new inventory category or rename an existing one through the same form.
 * When the launching intent carries a categoryID, the category is fetched at once and onDismiss
 * fills the name field from the reply; without one the screen stays in insert mode. Saving checks
 * the name, then sends an insert or an update depending on isUpdate. Every reply comes back
 * through onDismiss, which tells them apart by request URL; a successful insert or update shows a
 * result dialog whose return closes the screen through onDialogResult.
 */
package fenrovan.com.onisplus.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.Category;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

public class AddCategoryActivity extends CustomCompatActivity {
    RippleView save,finish;
    int selectedCategoryID;
    /**
     * Set only by getCategoryData when an id is passed in; on save it picks update over insert.
     */
    boolean isUpdate = false;
    /**
     * Stays null until the GetCategory reply is parsed, so a save pressed before that reply
     * arrives sends nothing in update mode.
     */
    Category category;
    CustomEditText categoryName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        finish = toolbar.findViewById(R.id.finish);
        save = findViewById(R.id.btnSave);
        categoryName = findViewById(R.id.categoryName);
        finish.setOnRippleCompleteListener(this);
        save.setOnRippleCompleteListener(this);
        // setError with a drawable shows it only if the drawable already has bounds, which is why
        // bounds are set right after loading.
        error_indicator = getResources().getDrawable(R.drawable.error_16x_orange);
        int h = error_indicator.getIntrinsicHeight();
        int w = error_indicator.getIntrinsicWidth();
        error_indicator.setBounds(new Rect(0, 0, h, w));
        loading_layout = findViewById(R.id.loadingScreen);

        serverResponse = new ServerResponse(this);
        getCategoryData();

    }

    private void getCategoryData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("categoryID")) {
                // The -1 default cannot be reached here because containsKey already passed; any
                // int under the key switches the screen to update mode.
                selectedCategoryID = bundle.getInt("categoryID", -1);
                isUpdate = true;
                getCategory();
            }
        }

    }

    private void getCategory(){
        sendRequest(service.GetCategory(selectedCategoryID));
    }

    private  void updateCategory(){
        if(category != null){
            // The edited name is written into the fetched object first, and the request then reads
            // the id and new name back from it.
            category.setCategoryname(categoryName.getText().toString());
            sendRequest(service.UpdateCategory(category.getCategoryid(),category.getCategoryname()));
        }
    }

    private void insertCategory(){
        sendRequest(service.InsertCategory(categoryName.getText().toString()));
    }


    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.finish:
                finish_activity();
                break;
            case R.id.btnSave:
                if(validate()){
                    if(!isUpdate){
                        insertCategory();
                    }else {
                        updateCategory();
                    }
                }
                break;
        }
    }

    @Override
    public void onDialogResult() {
        finish_activity();
    }

    @Override
    public boolean validate() {
        // Only an empty string fails; a name made only of spaces passes.
        if(categoryName.getText().toString().length() == 0){
            categoryName.setError("Ангилалын нэр хоосон байна",error_indicator);
            return false;
        }else {
            return true;
        }

    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if(isSuccess){
            if(data != null){
                // The value arrives as a generic object, so it is turned into a JSON tree and read
                // back as a Category; this branch does not check the success flag, only that a
                // value is present.
                if(URL.contains("/api/Inventory/GetCategory/")){
                    if(data.getValue() != null){
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.toJsonTree(data.getValue()).getAsJsonObject();
                        category = new Gson().fromJson(jsonObject,Category.class);
                        categoryName.setText(category.getCategoryname());
                    }
                }else if(URL.contains("/api/Inventory/InsertCategory/")){
                    // onDialogResult closes this screen once the result dialog returns; a refusal
                    // only shows its message and keeps the name.
                    if(data.getSuccess())
                        dialog.DialogCreateWithResult(1,data.getMessage());
                    else
                        dialog.DialogCreate(0,data.getMessage());
                }else if(URL.contains("/api/Inventory/UpdateCategory/")){
                    if(data.getSuccess())
                        dialog.DialogCreateWithResult(1,data.getMessage());
                    else
                        dialog.DialogCreate(0,data.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
