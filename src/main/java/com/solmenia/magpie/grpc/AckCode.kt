/*
 * Defines integer acknowledgement codes as compile-time constants, where the leading hex digit
 * groups them by operation (register 1, login 2, join 3, update 4, recharge 5, talk 8) and the low
 * digits number each failure.
 */
package com.solmenia.magpie.grpc

class AckCode {
    companion object {
        /* login */
        const val LOGIN_ALREADY_LOGGED = 0x20001
        const val LOGIN_FAILED_DB_OPS = 0x20002
        const val LOGIN_NOT_ENOUGH_PNTS = 0x20003
        /* register */
        const val REG_FAILED_CREATE_USER = 0x10001
        /* update */
        const val UPD_FAILED_UPDATE_USER = 0x40001
        /* join */
        const val JOIN_ALREADY_JOINED = 0x30001
        const val JOIN_INVALID_ID = 0x30002
        const val JOIN_WRONG_PASSWORD = 0x30003
        /* recharge */
        const val RECH_INVALID_CODE = 0x50001
        const val RECH_FAILED_ADD_POINTS = 0x50002
        const val RECH_FAILED_ADD_RECORD = 0x50003
        /* talk */
        const val TALK_ERROR = 0x80001

        /**
         * Zero means success and cannot collide with any failure code, since the smallest of those
         * is 0x10001.
         */
        const val ACK_OK = 0x0
    }
}
