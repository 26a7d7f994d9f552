/*
 * Tests the single-field editor started straight from an intent with title, hintStr and data
 * extras. The given data is prefilled, and the heading adds "新增" before the title. An empty save
 * is refused with a toast built from the title, and a non-empty save returns RESULT_OK with the
 * text under "data".
 */
package com.norlalia.palmfactory.module.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

/** The customer form's single-field editor, which nothing starts: reached by its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerInfoActivityTest {

    private static void save(Activity editor, String text) {
        ((TextView) editor.findViewById(R.id.et_follow_input_text)).setText(text);
        // The save button is looked up with a layout resource id used as a view id.
        editor.findViewById(R.layout.include_right_text_button).performClick();
    }

    @Test
    public void returnsTheFieldItWasGivenEditedAndRefusesItEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCustomerInfoActivity.class)
                .putExtra("title", "公司名称").putExtra("hintStr", "请输入公司名称").putExtra("data", "星河");
        Activity editor = Host.start(intent);
        assertTrue(Host.texts(editor).contains("新增公司名称"));
        assertEquals("星河", ((TextView) editor.findViewById(R.id.et_follow_input_text)).getText().toString());

        // An empty field gives the title followed by "不能为空", and the screen stays open.
        save(editor, "");
        assertEquals("公司名称不能为空", Customers.toast());
        assertFalse(editor.isFinishing());
        save(editor, "星河智能");
        // The result is read from the shadow activity, where setResult has stored the code and
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("星河智能", shadowOf(editor).getResultIntent().getStringExtra("data"));
    }
}
