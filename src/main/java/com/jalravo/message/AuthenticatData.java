/*
 * Holds the account data returned by authentication: identity fields, account status and remaining
 * days, and nested records for an account manager, upgrade settings and activation settings. It
 * also keeps lists of server nodes, products, partners and product rights. The nested records are
 * inner, non-static classes, so code outside this class builds list entries through getServerNode,
 * getProductInfo and getParterInfo, which supply the enclosing instance. The three single records
 * and all four lists are created with the object, so they start empty rather than null.
 */
package com.jalravo.message;

import java.util.ArrayList;
import java.util.List;

public class AuthenticatData {
    public String loginName;
    public String otherInfo;
    public int AccountID;
    public int UserID;
    public String UserName;
    public String UserEmail;
    public String UserPhone;
    public String CompanyName;
    public String UserPass;
    public String DiskID;

    public class AuthActivationInfo {
        public boolean IsNeedActivation;
        public int ActivationRemainDays;
        public int ActivationMode;
    }

    public class AuthAMInfo {
        public String AMID;
        public String Name;
        public String Email;
        public String Mobile;
        public String Phone;
    }

    public class AuthUpgradeInfo {
        public boolean IsForceUpgrade;
        public boolean IsLocalUpgrade;
        public String LocalUpgradeServerName;
        public String RemoteUpgradeServerName;
    }

    public class AuthServerNodeInfo {
        public String ServerName;
        public String Address;
        public int Port;
    }

    public class AuthProductInfo {
        public int ProductID;
        public int BeginDate;
        public int EndDate;
        public String ProductNameCN;
        public String ProductNameEN;
    }

    public class AuthPartnerInfo {
        public String Name;
        public String AuthData;
    }

    public int AccountStatus;
    public int RemainDays;
    /**
     * Created with the object so callers can fill fields directly without a null check.
     */
    public AuthAMInfo AMInfo = new AuthAMInfo();
    public AuthUpgradeInfo UpgradeInfo = new AuthUpgradeInfo();
    public AuthActivationInfo ActivationInfo = new AuthActivationInfo();

    public List<AuthServerNodeInfo> ServerNodes = new ArrayList<AuthServerNodeInfo>();
    public List<AuthProductInfo> Products = new ArrayList<AuthProductInfo>();
    public List<AuthPartnerInfo> Partners = new ArrayList<AuthPartnerInfo>();
    public List<String> productRights = new ArrayList<String>();

    /**
     * Returns a fresh node that is not added to ServerNodes; the caller must add it, and the same
     * holds for the two factories below.
     */
    public AuthServerNodeInfo getServerNode() {
        AuthServerNodeInfo info = new AuthServerNodeInfo();
        return info;
    }

    public AuthProductInfo getProductInfo() {
        AuthProductInfo info = new AuthProductInfo();
        return info;
    }

    public AuthPartnerInfo getParterInfo() {
        AuthPartnerInfo info = new AuthPartnerInfo();
        return info;
    }

    public byte IsExperience;

    public String sessionId;
    public int BindingType;
    public String date;
    public String time;
}
