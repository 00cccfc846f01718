/*
 * Keeps the signed-in account in static State fields that are mirrored into MMKV. setAccountInfo
 * sets the states and then persists the same values. restoreAccountInfo reads them back on the
 * first nine calls and clears them from the tenth call on. checkIfMember gates member-only actions
 * by opening the upgrade page through the static context.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.page.PageNavigatorActivity;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.pages.dialogs.PageDiaglogUpgradeRitterPro;
import com.tencent.mmkv.MMKV;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StoreManagerAccount {
    /**
     * Must be assigned before checkIfMember runs for a non-member, or getPageNavigator is called
     * on null.
     */
    public static PageNavigatorActivity context;

    public static State<String> id = new State<>();
    public static State<String> account = new State<>();
    /**
     * Starts false, so checkIfMember works before any restore; a null stored here would make the
     * unboxing in checkIfMember throw.
     */
    public static State<Boolean> isMember = new State<>(false);
    public static State<Integer> activePoints = new State<>(0);
    /**
     * Stays null until setAccountInfo receives an expiration string that parses.
     */
    public static State<Date> memberExpireDate = new State<>();

    public static class Actions{
        /**
         * Members get true with no side effect; non-members are sent to the upgrade page and get
         * false, so a caller can guard an action with one check.
         */
        public static boolean checkIfMember(){
            boolean isMem = StoreManagerAccount.isMember.get();
            if(isMem){
                return true;
            }
            context.getPageNavigator().gotoPage(PageDiaglogUpgradeRitterPro.class);
            return false;
        }

        public static void restoreAccountInfo(){
            // MMKV returns null for a missing string key and false or 0 for a missing bool or int
            // key, so a first launch restores an empty non-member account.
            String id = MMKV.defaultMMKV().decodeString(StoreManagerMMKV.KEY__ACCOUNT_INFO__ID);
            String account = MMKV.defaultMMKV().decodeString(StoreManagerMMKV.KEY__ACCOUNT_INFO__ACCOUNT);
            boolean isMember = MMKV.defaultMMKV().decodeBool(StoreManagerMMKV.KEY__ACCOUNT_INFO__IS_MEMBER);
            String memberExpiration = MMKV.defaultMMKV().decodeString(StoreManagerMMKV.KEY__ACCOUNT_INFO__MEMBER_EXPIRATION);
            int activePoints = MMKV.defaultMMKV().decodeInt(StoreManagerMMKV.KEY__ACCOUNT_INFO__ACTIVE_POINTS);

            // Example: with a stored count of 9, this call writes 10 and clears the account.
            // Nothing here resets the count, so every later call sees 10 or more and clears again.
            int restoreCount = MMKV.defaultMMKV().decodeInt(StoreManagerMMKV.KEY__ACCOUNT_INFO__RESTORE_COUNT);
            restoreCount ++;
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__ACCOUNT_INFO__RESTORE_COUNT, restoreCount);

            if(restoreCount >= 10){
                clearAccountInfo();
            }else{
                // The decoded values pass back through setAccountInfo, which writes them to MMKV
                // again unchanged.
                setAccountInfo(id, account, isMember, activePoints, memberExpiration);
            }
        }

        /**
         * The in-memory states are set first and every argument is persisted afterwards, including
         * the raw expiration string when it fails to parse.
         */
        public static void setAccountInfo(String id, String account, boolean isMember, int activePoints, String memberExpiration){
            StoreManagerAccount.id.set(id);
            StoreManagerAccount.account.set(account);
            StoreManagerAccount.isMember.set(isMember);
            StoreManagerAccount.activePoints.set(activePoints);
            // A null or unparseable expiration leaves memberExpireDate at its previous value, so
            // clearAccountInfo does not reset it.
            if(memberExpiration != null){
                // Z is a quoted literal, so the time is read in the device's default zone; a
                // string without the .SSS milliseconds part throws ParseException and is dropped.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                try{
                    Date date = format.parse(memberExpiration);
                    memberExpireDate.set(date);
                }catch (ParseException e){
                    // ignore
                }
            }
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__ACCOUNT_INFO__ID, id);
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__ACCOUNT_INFO__ACCOUNT, account);
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__ACCOUNT_INFO__IS_MEMBER, isMember);
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__ACCOUNT_INFO__MEMBER_EXPIRATION, memberExpiration);
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__ACCOUNT_INFO__ACTIVE_POINTS, activePoints);
        }

        public static void clearAccountInfo(){
            // Runs through setAccountInfo, so the cleared values are also written to MMKV and
            // isMember drops to false.
            setAccountInfo(null, null,false,0,null);
        }
    }
}
