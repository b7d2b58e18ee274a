/*
 * Orders sessions with pinned ones first, newest pin time first among them, and unpinned ones
 * after, newest date first.
 */
package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;

/**
 * 
 * 类描述：会话比较器
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {

    @Override
    public int compare(NewlyContactsDto lhs, NewlyContactsDto rsh) {
        if (rsh.isTop()) {
            if (lhs.isTop()) {
                return rsh.getTopTime().compareTo(lhs.getTopTime());
            } else {
                // Positive means lhs sorts after rsh, so a pinned rsh goes ahead of an unpinned
                // lhs.
                return 1;
            }
        } else {
            if (lhs.isTop()) {
                return -1;
            } else {
                return rsh.getDate().compareTo(lhs.getDate());
            }
        }
    }

}
