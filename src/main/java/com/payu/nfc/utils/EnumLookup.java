/*
 * Maps an int code back to the constant of the given CodedEnum type by scanning its constants in
 * declaration order.
 */
package com.payu.nfc.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.payu.nfc.model.enums.CodedEnum;

public abstract class EnumLookup {

  public static final Logger logger = LoggerFactory.getLogger(EnumLookup.class);

  public static <E extends CodedEnum> CodedEnum findByCode(int code, Class<E> enumType) {
    for (E e : enumType.getEnumConstants()) {
      if (e.getCode() == code) {
        return e;
      }
    }
    // No constant matched, so null is returned and callers must check for it.
    logger.d("Unknow value:" + code + " for Enum:" + enumType.getName());
    return null;
  }

}
