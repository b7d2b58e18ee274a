/*
 * Supplies a MessageObserver whose onMessage returns false for every input, including null and
 * lists longer than one.
 */
package com.jh.contact.util;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.service.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

public class DefaultSquareMsgObserver implements MessageObserver {

    @Override
    public boolean onMessage(List<MessageBody> messageBodies) {
        if (messageBodies != null && messageBodies.size() <=1) {
            for (MessageBody mb : messageBodies) {
                String squareId = mb.getSquareId();
                String userId = ContextDTO.getCurrentUserId();
            }
        }
        return false;
    }
}
