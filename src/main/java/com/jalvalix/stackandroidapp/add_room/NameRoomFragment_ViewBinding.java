package com.jalvalix.stackandroidapp.add_room;

import android.widget.EditText;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.EdittextFragment_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class NameRoomFragment_ViewBinding<T extends NameRoomFragment> extends EdittextFragment_ViewBinding<T> {
  public NameRoomFragment_ViewBinding(T target, Finder finder, Object source) {
    // Superclass fields are bound first; unbind clears editName only after the superclass has
    // cleared its own.
    super(target, finder, source);

    target.editName = finder.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.editName = null;
  }
}
