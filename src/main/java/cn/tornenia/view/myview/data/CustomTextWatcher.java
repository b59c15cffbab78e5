/*
 * Caps the length of an EditText's text and can optionally throw away input that contains emoji.
 * When emoji filtering is on, beforeTextChanged saves the text and cursor, and onTextChanged puts
 * the saved text back if the inserted characters hold an emoji. afterTextChanged detaches the
 * watcher, trims characters until UserHelper.calculateLength is within limitInputCount, then
 * restores the cursor and reattaches.
 */
package cn.tornenia.view.myview.data;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.tornenia.common.util.UserHelper;

public class CustomTextWatcher implements TextWatcher{
	/**
	 * 最大内容长度
	 */
	private int limitInputCount;
	/**
	 * 编辑框
	 */
	private EditText content_editText;
	
	private int editStart;    //光标所在位置
	private int editEnd;	//结束位置
	
	//是否过滤表情
	private boolean isLimitEmoj=false;
	//光标所在位置
	private int cursorPos;
	//输入表情前的string
	private String inputAfterText;
	//是否重置内容
	private boolean resetText;
	
	public CustomTextWatcher(EditText editText,int limitInputCount,boolean isLimitEmoj) {
		this.content_editText=editText;
		this.limitInputCount=limitInputCount;
		this.isLimitEmoj=isLimitEmoj;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if(isLimitEmoj && !resetText){
			cursorPos=start;
			// 这里用s.toString()而不直接用s是因为如果用s，
			// 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
			// inputAfterText也就改变了，那么表情过滤就失败了
			inputAfterText = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(isLimitEmoj && !resetText){ 
			// The length check keeps subSequence inside the new text; for example, cursorPos 3 and
			// count 2 need a length of at least 5.
			if (count >= 2 && s.length() >= cursorPos + count) {// 表情符号的字符长度最小为2 
                CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                if(isLimitEmoj && UserHelper.containsEmoji(input.toString())){
                    // The flag is set before setText because setText fires this watcher again; the
                    // nested beforeTextChanged then skips the snapshot, and the nested
                    // onTextChanged takes the else branch, which clears the flag.
                    resetText = true;
                    content_editText.setText(inputAfterText);
                    CharSequence text = content_editText.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable)text;
                        // The caret goes to the end of the restored text, not back to cursorPos.
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
		}else{
			resetText = false;
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {	
		//光标位置
		editStart = content_editText.getSelectionStart();
		editEnd = content_editText.getSelectionEnd();
		
		// 先去掉监听器，否则会出现栈溢出
		content_editText.removeTextChangedListener(this);
		// 超出长度限制时逐个删除光标前的字符
		while (UserHelper.calculateLength(s.toString(), limitInputCount) > limitInputCount) {
			// With the caret at 5 in over-long text, each pass deletes index 4 and moves both ends
			// to 4, repeating until the length fits; with the caret at 0, characters are cut from
			// the end instead.
			if (editStart > 0) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			} else {
				s.delete(s.length() - 1, s.length());
			}
		}
        
		//数据回显          
		content_editText.setSelection(editStart);
		//恢复监听器 
		content_editText.addTextChangedListener(this);
	}

}
