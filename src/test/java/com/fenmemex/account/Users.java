package com.fenmemex.account;

import com.fenmemex.testing.TestUsers;

import stubserver.State;

/** This part's own users on the server stand-in, so its tests change no other part's data. */
final class Users {
    private static int next = 0;

    private Users() {
    }

    /** A new retailer (role Vendor) with this password, MPIN 1234 and KYC as given. */
    static synchronized State.User add(String name, String password, String kycstatus) {
        // Counted under the class lock, so concurrent callers never get the same username, mobile
        // or email.
        next++;
        State.User u = new State.User();
        u.username = "acct" + name + next;
        // For next 1 this gives 9876543001; once next passes 56999 the number grows to 11 digits.
        u.mobile = String.format("98765%05d", 43000 + next);
        u.password = password;
        u.mpin = "1234";
        u.role = "Vendor";
        u.name = "Asha Kumar";
        u.email = "asha" + next + "@example.com";
        u.parent = "dealer1";
        u.kycstatus = kycstatus;
        u.outletname = "Asha Store";
        u.address = "5 Lake Road";
        u.city = "Pune";
        u.district = "Pune";
        u.state = "Maharashtra";
        u.pincode = "411002";
        u.dob = "15-08-1990";
        u.balance = 1000;
        return TestUsers.state().addUser(u);
    }
}
