/*
 * Retrofit callback that wraps each server outcome, success or failure, in a new ResponseEntity
 * and hands it to the parent's setData.
 */
package fenrovan.com.onisplus.utils;

import fenrovan.com.onisplus.control.AbstractBase;
import fenrovan.com.onisplus.entity.ResponseData;
import fenrovan.com.onisplus.entity.ResponseEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerResponse implements Callback<ResponseData> {

    ResponseEntity response;
    AbstractBase parent;

    /**
     * Leaves parent null, so either callback would then throw NullPointerException at setData.
     */
    public ServerResponse() {
    }

    public ServerResponse(AbstractBase parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
        this.response = new ResponseEntity();
        this.response.setUrl(String.valueOf(response.raw().request().url()));
        // Retrofit gives a null body when the HTTP status is not 2xx, so callers should check the
        // response code, not only the value.
        this.response.setValue(response.body());
        this.response.setResponseCode(response.code());
        this.response.setMessage(response.message());
        parent.setData(this.response);
    }

    @Override
    public void onFailure(Call<ResponseData> call, Throwable t) {
        this.response = new ResponseEntity();
        this.response.setUrl(String.valueOf(call.request().url()));
        this.response.setValue(null);
        this.response.setMessage("Failure Error: " + t.getMessage());
        // A failed call has no HTTP status, so the call's hash code fills the response code field.
        this.response.setResponseCode(call.hashCode());
        parent.setData(this.response);
    }
}
