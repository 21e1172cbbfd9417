package com.android.mltcode.happymoving.database;

import android.util.Base64;

import com.lanvofen.commcenter.protocol.ProtocolModel;

import org.litepal.crud.DataSupport;

/**
 * An upload item waiting for the platform (LitePal row): the model's code and its bytes in Base64.
 */
public class ProtocolModelItem extends DataSupport {
    private long id;
    private int code;
    private String dataBase64;

    public ProtocolModelItem() {
    }

    public ProtocolModelItem(ProtocolModel model) {
        code = model.getCode();
        dataBase64 = Base64.encodeToString(model.getData(), Base64.NO_WRAP);
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return Base64.decode(dataBase64, Base64.NO_WRAP);
    }

    public String getDataBase64() {
        return dataBase64;
    }
}
