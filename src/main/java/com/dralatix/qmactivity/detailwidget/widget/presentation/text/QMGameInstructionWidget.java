/*
 * Shows one game instruction's text under the given title, using the plain text-block layout.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;

import com.dralatix.conference.gamification.QMGamificationComponent;
import com.dralatix.conference.gamification.model.QMGameInstruction;
import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

/**
 * One game instruction under the instructions title.
 */
public class QMGameInstructionWidget extends QMSmartTextBlockWidget {

    public QMGameInstructionWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, QPicQMContext qPicContext,
                                   QMGameInstruction instruction, String title, QMGamificationComponent gamificationComponent) {
        // The block's body text is the instruction's getInstruction value.
        super(context, styleSheet, title, instruction.getInstruction());
    }
}
