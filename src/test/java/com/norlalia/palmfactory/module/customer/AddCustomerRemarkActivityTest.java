/*
 * Drives the remark editor through its three save outcomes in order. An empty remark and a
 * 141-character one are each refused with a toast while the editor stays open. A short remark is
 * then returned as the result's "remark" extra with RESULT_OK. The editor starts filled from the
 * intent's "remark" extra.
 */
package com.norlalia.palmfactory.module.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The customer form's remark editor, which nothing starts: reached by its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerRemarkActivityTest {

    /**
     * Types into the input and taps the save button. The button is looked up with a layout
     * resource id used as a view id.
     */
    private static void save(Activity editor, String text) {
        ((TextView) editor.findViewById(R.id.et_follow_input_text)).setText(text);
        editor.findViewById(R.layout.include_right_text_button).performClick();
    }

    @Test
    public void returnsARemarkOfAtMost140Characters() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCustomerRemarkActivity.class).putExtra("remark", "旧备注");
        Activity editor = Host.start(intent);
        assertEquals("旧备注", ((TextView) editor.findViewById(R.id.et_follow_input_text)).getText().toString());

        save(editor, "");
        assertEquals("备注不能为空", Customers.toast());
        // new char[141] holds 141 NUL characters, and replacing each gives 141 copies of one
        // character, one past the 140 limit.
        save(editor, new String(new char[141]).replace('\0', '长'));
        assertEquals("备注不能超过140个字符", Customers.toast());
        // Neither refused save may finish the editor; only the last save sets a result.
        assertFalse(editor.isFinishing());
        save(editor, "新备注");
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("新备注", shadowOf(editor).getResultIntent().getStringExtra("remark"));
    }
}
