/*
 * Runs a keypad calculator for entering a sale amount by value. Digit and operator buttons feed
 * insertCharacter, which edits the expression shown in holder and keeps the current operand
 * comma-grouped through textFormat. The holder text and lastOperation are the only state, and the
 * back and clear keys rewrite both together so lastOperation names the last operator still in the
 * text. On equals, calculate evaluates the expression strictly left to right and hands the result
 * as a one-unit SaleItem to the SaleFragment set through setSaleFragment. A text watcher enables
 * the operator, back, equals and clear keys only while holder has text.
 */
package fenrovan.com.onisplus.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.SaleItem;
import fenrovan.com.onisplus.view.CustomButton;
import fenrovan.com.onisplus.view.CustomEditText;

import java.text.NumberFormat;
import java.util.Locale;

public class SaleByValueFragment extends CustomFragment implements
        View.OnClickListener
{
    /**
     * Shows the expression being typed, for example "1,250+300". Each operand's digits are grouped
     * with commas, and operators are the single characters +, - or *.
     */
    CustomEditText holder;
    CustomButton rv_one,rv_two,rv_three, rv_four,rv_five,rv_six,rv_seven,rv_eight,rv_nine,rv_zero,rv_times,rv_minus,rv_plus,rv_equal,rv_back,rv_clear;
    String old_operation;
    /**
     * Scratch copy of the holder text taken at the start of each insertCharacter call; within this
     * class only insertCharacter reads it.
     */
    String expression_string;
    /**
     * Receives the computed item in calculate. While this is null, pressing equals still evaluates
     * the expression but adds nothing and leaves the input as it is.
     */
    SaleFragment saleFragment;
    /**
     * Only formatted into the over-limit message in calculate; the limit itself is checked by
     * SaleFragment.insertSaleItem against its own field.
     */
    int maxAmount = 100000000;


    public void setSaleFragment(SaleFragment saleFragment) {
        this.saleFragment = saleFragment;
    }



    /**
     * Latest operator in the text; insertCharacter finds where the current operand starts by its
     * last occurrence. Empty means the text is a single operand.
     */
    String lastOperation = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sale_by_value, container, false);

        holder = (CustomEditText) view.findViewById(R.id.holder);
        rv_one = (CustomButton) view.findViewById(R.id.rv_one);
        rv_two = (CustomButton) view.findViewById(R.id.rv_two);
        rv_three = (CustomButton) view.findViewById(R.id.rv_three);
        rv_four = (CustomButton) view.findViewById(R.id.rv_four);
        rv_five = (CustomButton) view.findViewById(R.id.rv_five);
        rv_six = (CustomButton) view.findViewById(R.id.rv_six);
        rv_seven = (CustomButton) view.findViewById(R.id.rv_seven);
        rv_eight = (CustomButton) view.findViewById(R.id.rv_eight);
        rv_nine = (CustomButton) view.findViewById(R.id.rv_nine);
        rv_zero = (CustomButton) view.findViewById(R.id.rv_zero);

        rv_back = (CustomButton) view.findViewById(R.id.rv_back);

        rv_times = (CustomButton) view.findViewById(R.id.rv_times);
        rv_minus = (CustomButton) view.findViewById(R.id.rv_minus);
        rv_plus = (CustomButton) view.findViewById(R.id.rv_plus);
        rv_equal = (CustomButton) view.findViewById(R.id.rv_equal);
        rv_clear = (CustomButton) view.findViewById(R.id.rv_clear);

        // Fires on every text change, including setText calls made by this class, so clearing the
        // field also disables the dependent keys.
        holder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                stateChange(!holder.getText().toString().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rv_one.setOnClickListener(this);
        rv_two.setOnClickListener(this);
        rv_three.setOnClickListener(this);
        rv_four.setOnClickListener(this);
        rv_five.setOnClickListener(this);
        rv_six.setOnClickListener(this);
        rv_seven.setOnClickListener(this);
        rv_eight.setOnClickListener(this);
        rv_nine.setOnClickListener(this);
        rv_zero.setOnClickListener(this);
        rv_back.setOnClickListener(this);
        rv_times.setOnClickListener(this);
        rv_minus.setOnClickListener(this);
        rv_plus.setOnClickListener(this);
        rv_equal.setOnClickListener(this);
        rv_clear.setOnClickListener(this);

        return view;
    }

    /**
     * Digit keys are left out so a first digit can always be typed; operators, back, equals and
     * clear act only on existing text.
     */
    private void stateChange(boolean enabled)
    {
        rv_back.setEnabled(enabled);
        rv_times.setEnabled(enabled);
        rv_minus.setEnabled(enabled);
        rv_plus.setEnabled(enabled);
        rv_equal.setEnabled(enabled);
        rv_clear.setEnabled(enabled);
    }

    @Override
    public void onClick(View button)
    {
        switch (button.getId())
        {
            // Operators take the same insertCharacter path as digits, which tells them apart with
            // isNumeric.
            case R.id.rv_one     : { insertCharacter("1"); break; }
            case R.id.rv_two     : { insertCharacter("2"); break; }
            case R.id.rv_three   : { insertCharacter("3"); break; }
            case R.id.rv_four    : { insertCharacter("4"); break; }
            case R.id.rv_five    : { insertCharacter("5"); break; }
            case R.id.rv_six     : { insertCharacter("6"); break; }
            case R.id.rv_seven   : { insertCharacter("7"); break; }
            case R.id.rv_eight   : { insertCharacter("8"); break; }
            case R.id.rv_nine    : { insertCharacter("9"); break; }
            case R.id.rv_zero    : { insertCharacter("0"); break; }
            case R.id.rv_times   : { insertCharacter("*"); break; }
            case R.id.rv_minus   : { insertCharacter("-"); break; }
            case R.id.rv_plus    : { insertCharacter("+"); break; }
            case R.id.rv_equal   : { calculate(); break; }
            case R.id.rv_back    :
            {
                int value_str_length;
                String value_str;

                value_str_length = holder.getText().toString().length();
                value_str = holder.getText().toString();

                if (!value_str.isEmpty())
                {
                    // Longer text goes through textFormat so the operand that lost a digit is
                    // regrouped, for example "12,345" becomes "1,234" rather than "12,34".
                    if (value_str_length > 1)
                    {
                        // textFormat drops the last character itself
                        holder.setText(textFormat(value_str, true));
                    }
                    else
                    {
                        holder.setText(value_str.substring(0, value_str_length - 1));
                    }
                    // The removed character may have been the latest operator; the one left
                    // before it, if any, marks where the current operand starts.
                    String operators = holder.getText().toString().replaceAll("[^-+*]", "");
                    lastOperation = operators.isEmpty() ? "" : operators.substring(operators.length() - 1);

                }
                break;
            }
            case R.id.rv_clear   :
            {
                // Resetting lastOperation here means the next digit is again parsed as a
                // whole-text operand.
                holder.setText("");
                lastOperation = "";

                break;
            }
        }
    }


    /**
     * Regroups only the trailing operand. It scans backward from the end, collecting non-operator
     * characters. At the first operator it returns the text up to and including that operator
     * unchanged, followed by the collected digits stripped of commas and reformatted with US
     * grouping: "1,000+12345" gives "1,000+" plus "12,345". With no operator, the whole text is
     * reformatted. If the text ends in an operator, the collected label is empty and the text
     * comes back unchanged. With isBack, the last character is dropped first.
     */
    String textFormat(String value, boolean isBack)
    {
        String label = "";

        if (isBack)
        {
            value = value.substring(0, value.length() - 1);
        }

        for (int i = value.length(); i > 0; i--)
        {
            if (isNumeric(value.substring(i - 1, i)))
            {
                label = value.substring(i - 1, i) + label;

                if (i - 1 == 0)
                {
                    label = label.replace(",", "");

                    if (label.length() > 0)
                    {
                        label = NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(label));
                    }

                    break;
                }
            }
            else
            {
                label = label.replaceAll(",","");

                if (label.length() > 0)
                {
                    label = NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(label));
                }

                return value.substring(0, i) + label;
            }
        }

        return label;
    }


    /**
     * Accepts a key only if the result stays a valid expression. The first character must be a
     * digit from 1 to 9. An operator is appended only after a digit, so operators never lead or
     * repeat. A digit is appended only if the operand it extends stays within the limits below.
     */
    void insertCharacter(String value)
    {
        expression_string = holder.getText().toString();
        boolean isOperator = false;
        long numericValue = 0;

        // pre-check
        if (!expression_string.isEmpty())
        {
            if (isNumeric(value))
            {
                String newExpression = expression_string + value;

                if (!lastOperation.isEmpty())
                {
                    // The current operand is the text after the last occurrence of lastOperation;
                    // because operators never repeat, this is the operand being typed. Example:
                    // "1,000*99" plus "9" gives operand 999, which is allowed, while one more "9"
                    // makes 9,999, which exceeds the multiplier cap of 999, so the key is ignored.
                    numericValue = Long.parseLong(newExpression.substring(newExpression.lastIndexOf(lastOperation) + 1, newExpression.length()).replace(",", ""));

                    if (lastOperation.equals("*"))
                    {
                        if (numericValue > 999)
                        {
                            return;
                        }
                    }
                }
                else
                {
                    // With no operator typed yet, the whole text is the operand.
                    numericValue = Long.parseLong(newExpression.substring(0, newExpression.length()).replace(",", ""));
                }

                // Each operand is capped at 50,000,000, and a digit that would pass the cap is
                // dropped without notice. Accepted text is reformatted so the new digit joins the
                // comma grouping.
                if (numericValue <= 50000000)
                {
                    holder.setText(textFormat(newExpression, false));
                }
            }
            else
            {
                // сүүлийн тэмдэгт нь тоо эсэхийг шалгах
                String lastChar = expression_string.substring(expression_string.length() - 1, expression_string.length());
                // isNumeric is false only for the three operators, so this blocks a second
                // operator directly after another.
                if (isNumeric(lastChar))
                {
                    holder.setText(expression_string + value);
                    isOperator = true;
                }
            }
        }
        else
        {
            // анх удаа орж ирж буй утга нь тэмдэг эсвэл 0 байвал алгасах
            if (isNumeric(value))
            {
                if (!value.equals("0"))
                {
                    holder.setText(holder.getText().toString() + value);
                }
            }
        }

        // lastOperation changes only when the operator was actually appended, so a rejected
        // operator key leaves the operand search unchanged.
        if (isOperator)
        {
            lastOperation = value;
        }
    }

    /**
     * Treats every string except "+", "-" and "*" as a digit, so comma separators count as numeric
     * too; callers strip commas before parsing.
     */
    public boolean isNumeric(String value)
    {
        if (!value.equals("+") && !value.equals("-") && !value.equals("*"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the result as a decimal string so calculate can fold it into the next step; an
     * unrecognised sign yields "0".
     */
    public String applyOperator(String input1, String sign, String input2)
    {
        String calculatedResult = "0";

        switch (sign)
        {
            case "+":
            {
                calculatedResult = (Long.parseLong(input1) + Long.parseLong(input2)) + "";
                break;
            }
            case "-":
            {
                calculatedResult = (Long.parseLong(input1) - Long.parseLong(input2)) + "";
                break;
            }
            case "*":
            {
                calculatedResult = (Long.parseLong(input1) * Long.parseLong(input2)) + "";
                break;
            }
        }

        return calculatedResult;
    }

    /**
     * Picks the warning text by whether holder still holds an unfinished entry; both dialogs use
     * the same close label.
     */
    public void insertItemWarning()
    {
        if (!holder.getText().toString().isEmpty())
        {
            dialog.DialogCreate(0, getResources().getString(R.string.insert_item_warning), "Хаах");
        }
        else
        {
            dialog.DialogCreate(0, getResources().getString(R.string.insert_item_warning_2), "Хаах");
        }
    }

    /**
     * Returns true only when nothing is typed; a false result always comes with the warning dialog
     * already shown.
     */
    public boolean isEmptyInsertValue()
    {
        if (holder.getText().toString().isEmpty())
        {
            return true;
        }
        else
        {
            dialog.DialogCreate(0, getResources().getString(R.string.insert_item_warning), "Хаах");

            return false;
        }
    }


    /**
     * Evaluates strictly left to right with no operator precedence. Each completed operand is
     * folded into currentNumbers when the next operator arrives, and the final operand when the
     * last character is reached. Example: "12+3*2" gives 12+3=15, then 15*2=30, not 18.
     */
    public void calculate()
    {
        try
        {
            if (!holder.getText().toString().isEmpty())
            {
                // Commas are removed up front so every operand parses with Long.parseLong.
                String strValue = holder.getText().toString().replaceAll(",","");
                String math_function = "";
                String currentNumbers = "";
                String nextNumber = "";

                for (int i = 0; i < strValue.length(); i++)
                {
                    if (isNumeric(strValue.substring(i, i+1)))
                    {
                        if (math_function.equals(""))
                        {
                            currentNumbers += strValue.substring(i, i + 1);
                        }
                        else
                        {
                            nextNumber += strValue.substring(i, i+1);

                            // A trailing operator never reaches this branch, so text such as "5+"
                            // evaluates to 5.
                            if (i == strValue.length() - 1)
                            {
                                currentNumbers = applyOperator(currentNumbers, math_function, nextNumber);
                            }
                        }
                    }
                    else
                    {
                        if (math_function.equals(""))
                        {
                            math_function = strValue.substring(i, i+1);
                        }
                        else
                        {
                            currentNumbers = applyOperator(currentNumbers, math_function, nextNumber);
                            math_function = strValue.substring(i, i+1);
                            nextNumber = "";
                        }
                    }
                }

                // Only a positive result becomes an item; zero or a negative result, such as
                // "5-9", shows a warning instead.
                if (Long.parseLong(currentNumbers) > 0)
                {
                    SaleItem item = new SaleItem();

                    // Every by-value item carries this same barcode, and SaleFragment matches
                    // items by barcode, so repeated entries merge into one sale line whose amount
                    // and price are summed.
                    item.setBarcode("123456789");
                    item.setGoodsCode("1");
                    item.setAmount(Long.parseLong(currentNumbers));
                    item.setDiscount(0);
                    item.setInvName("Үнийн дүнгээр");
                    item.setPrice(Long.parseLong(currentNumbers));
                    item.setQty(1.00f);
                    item.byValue = true;

                    if (saleFragment != null)
                    {
                        // The input is cleared only when SaleFragment accepts the item; on refusal
                        // the entry stays in place and the dialog reports the limit and the
                        // entered amount.
                        if (saleFragment.insertSaleItem(item))
                        {
                            holder.setText("");
                            lastOperation = "";
                        }
                        else
                        {
                            dialog.DialogCreateWithResult(0, "Борлуулалтын нийт дүн " + NumberFormat.getNumberInstance(Locale.US).format(maxAmount) + " -с их байж болохгүй.\nОруулсан дүн: " + NumberFormat.getNumberInstance(Locale.US).format(item.getAmount()));
                        }
                    }
                }
                else
                {
                    dialog.DialogCreate(0, getResources().getString(R.string.insert_item_minuse_warning));
                }
            }
            else
            {
                dialog.DialogCreate(0, getResources().getString(R.string.list_empty));
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }
}
