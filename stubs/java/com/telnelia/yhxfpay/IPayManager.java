/*
 * A stand-in of the carrier SMS billing SDK (com.telnelia.yhxfpay) for this project: only the
 * type of pra.payManager, which nothing uses.
 */
package com.telnelia.yhxfpay;

public interface IPayManager {
}
