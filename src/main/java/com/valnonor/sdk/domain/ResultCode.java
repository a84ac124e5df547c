package com.valnonor.sdk.domain;

import java.util.List;

/**
 * A general server answer: a code with its message, plus whichever login, order or voucher fields
 * the request fills. Unset fields stay null.
 */
public class ResultCode {
    public int code;
    public String msg;
    public String data;
    public String username;
    public String password;
    public String tk;
    public String severid;
    public String nrz;
    public String frz;
    public String lmit;
    public String rz;
    public String orderid;
    public List<DeductionInfo> Dedumdatas;
}
