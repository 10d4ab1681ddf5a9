/*
 * Keeps an EnhancedSlider in sync with MutableLiveData and exposes slider events as coroutine
 * Flows. The bind functions create one LiveData observer that pushes values into the slider and
 * one slider listener that writes user changes back, then pair them through the view's
 * attach/detach callbacks. Attaching runs through thin wrappers down to helpers that call observe
 * and add the listener, and detaching removes both again. The Flow builders register listeners
 * inside callbackFlow and remove them in awaitClose, so registration lasts only while a collector
 * is active.
 */
package com.ixlevia.telmelix.utils.extensions

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Приводит значение ползунка к шагу (если нужно), либо присваивает как есть.
 */
private fun applyValueWithStep(
    fitToStepSize: Boolean,
    slider: EnhancedSlider,
    value: Float
) {
    // A zero step is skipped because x % 0.0f is NaN. Otherwise the value is cut down to a step
    // multiple: 7.0 with step 2.0 gives 7 % 2 = 1, so 6.0. Kotlin's % keeps the dividend's sign,
    // so -7.0 becomes -6.0, which rounds toward zero.
    if (fitToStepSize && slider.stepSize != 0.0f) {
        slider.value = value - (value % slider.stepSize)
    } else {
        slider.value = value
    }
}

/**
 * Подписывает observer на LiveData<Float> и вешает слушатель касаний на EnhancedSlider.
 */
private fun attachFloatObserverWithListener(
    liveData: MutableLiveData<Float>,
    owner: LifecycleOwner,
    observer: Observer<Float>,
    slider: EnhancedSlider,
    listener: EnhancedSlider.TouchTrackingListener
) {
    // observe on an owner that is at least STARTED delivers the current LiveData value, so the
    // slider is set before the touch listener exists.
    liveData.observe(owner, observer)
    slider.addTouchTrackingListener(listener)
}

/**
 * Снимает слушатель касаний с EnhancedSlider и отписывает observer от LiveData<Float>.
 */
private fun detachFloatObserverWithListener(
    slider: EnhancedSlider,
    listener: EnhancedSlider.TouchTrackingListener,
    liveData: MutableLiveData<Float>,
    observer: Observer<Float>
) {
    // Removal mirrors attachFloatObserverWithListener in reverse, so no other state is needed.
    slider.removeTouchTrackingListener(listener)
    liveData.removeObserver(observer)
}

/**
 * Расширение для EnhancedSlider, которое возвращает поток (Flow) значений,
 * изменённых не самим пользователем (например, программно).
 */
fun EnhancedSlider.getValuesNotFromUserFlow(): Flow<Float> = callbackFlow {
    // Only changes the slider reports as not from the user are forwarded, so programmatic updates
    // reach the Flow and drags are filtered out.
    val listener = EnhancedSlider.ValueFromUserListener { _, value, fromUser ->
        if (!fromUser) {
            // trySend does not suspend inside the callback, and its result is ignored, so a value
            // that cannot be buffered is dropped.
            trySend(value)
        }
    }

    // Registration lasts from the start of collection until awaitClose runs its block on
    // cancellation.
    addValueListener(listener)

    awaitClose {
        removeValueListener(listener)
    }
}

/**
 * Возвращает Flow<Float>, который эмитит значение ползунка при отпускании.
 */
fun EnhancedSlider.getValuesOnStopTrackingTouch(): Flow<Float> = callbackFlow {

    val valueListener = object : EnhancedSlider.TouchTrackingListener {
        override fun onStartTrackingTouch(slider: EnhancedSlider) {
            // Не используется
        }

        // The value is read from the slider at release time, so intermediate drag positions are
        // never emitted.
        override fun onStopTrackingTouch(slider: EnhancedSlider) {
            val value = slider.value
            trySend(value)
        }
    }
    // Слушатель касаний вешается при присоединении View к окну и снимается при отсоединении
    val attachListener = object : View.OnAttachStateChangeListener {
        // Tying the listener to window attachment means a detached view holds no touch listener
        // while the Flow is still collected.
        override fun onViewAttachedToWindow(v: View) {
            addTouchTrackingListener(valueListener)
        }

        override fun onViewDetachedFromWindow(v: View) {
            removeTouchTrackingListener(valueListener)
        }
    }

    // Подписываемся на attach/detach View
    addOnAttachStateChangeListener(attachListener)

    // Если view уже под окном в момент подписки, добавим слушатель сразу
    if (isAttachedToWindow) {
        // The attach callback fires only on future attachments, so a view that is already attached
        // needs this immediate registration.
        addTouchTrackingListener(valueListener)
    }

    awaitClose {
        // При закрытии Flow удаляем всё
        removeTouchTrackingListener(valueListener)
        // Both listeners are removed so the slider keeps no reference to the closed channel.
        removeOnAttachStateChangeListener(attachListener)

    }
}

/**
 * Присваивает слайдеру значение, только если оно действительно изменилось.
 */
fun EnhancedSlider.setSliderValueIfChanged(value: Float) {
    // Plain float equality means an assignment happens only for a different value, so listeners
    // are not hit with an identical assignment.
    if (this.value != value) this.value = value
}

/**
 * Обновляет минимум, максимум и (если задан) шаг ползунка одним вызовом.
 */
fun EnhancedSlider.setSliderValueRange(
    valueFrom: Float,
    valueTo: Float,
    stepSize: Float?
) {
    this.valueFrom = valueFrom
    this.valueTo = valueTo
    // A null step leaves the current stepSize untouched, while the bounds are always overwritten.
    if (stepSize != null) this.stepSize = stepSize
}

/**
 * Unlike setSliderValueRange, this always writes stepSize, taking all three values from the
 * FloatRange.
 */
fun EnhancedSlider.applyRangeDefinition(rangeDefinition: FloatRange) {
    valueFrom = rangeDefinition.min
    valueTo = rangeDefinition.max
    stepSize = rangeDefinition.stepSize
}

/**
 * Связывает MutableLiveData<Float> и EnhancedSlider в обе стороны.
 * Вешает / снимает слушатели при присоединении / отсоединении View.
 */
fun EnhancedSlider.bindFloatLiveData(
    liveCycleOwner: LifecycleOwner,
    liveData: MutableLiveData<Float>,
    fitToStepSize: Boolean = true
) {

    // Values pushed from LiveData go through step rounding before reaching the slider.
    val observer = Observer<Float> { value ->
        applyFloatValueFromSlider(fitToStepSize, this, value)
    }

    // The listener writes back only changes flagged as from the user, so a value the observer sets
    // is not written back unless the slider flags it as from the user.
    val listener =
        EnhancedSlider.ValueFromUserListener { slider, value, fromUser ->
            updateFloatLiveData(liveData, slider, value, fromUser)
        }

    // Подключаем и отключаем слайдер от LiveData при attach/detach окна
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Each attach re-registers the observer and listener, and each detach removes them, so
            // a view that is re-attached later is bound again.
            attachFloatSlider(liveData, liveCycleOwner, observer, this@bindFloatLiveData, listener)
        }

        override fun onViewDetachedFromWindow(v: View) {
            detachFloatSlider(this@bindFloatLiveData, listener, liveData, observer)
        }
    })

    // Covers a view that is already in a window when binding, since the callback above would not
    // fire for it.
    if (isAttachedToWindow) {
        attachFloatObserver(liveData, liveCycleOwner, observer, this, listener)
    }
}

/**
 * Связывает MutableLiveData<Int> и EnhancedSlider в обе стороны.
 * Вешает / снимает слушатели при присоединении / отсоединении View.
 */
fun EnhancedSlider.bindIntLiveData(
    liveCycleOwner: LifecycleOwner,
    liveData: MutableLiveData<Int>,
    fitToStepSize: Boolean = true
) {

    // The Int is rounded to a step multiple and converted to Float before it reaches the slider.
    val observer = Observer<Int> { value ->
        applyIntValueFromSlider(fitToStepSize, this, value)
    }

    // Slider floats are truncated to Int before comparison and writing, so 4.9 is stored as 4.
    val listener =
        EnhancedSlider.ValueFromUserListener { slider, value, fromUser ->
            updateIntLiveData(liveData, slider, value, fromUser)
        }

    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            attachIntSlider(liveData, liveCycleOwner, observer, this@bindIntLiveData, listener)
        }

        override fun onViewDetachedFromWindow(v: View) {
            detachIntSlider(this@bindIntLiveData, listener, liveData, observer)
        }
    })

    if (isAttachedToWindow) {
        attachIntObserver(liveData, liveCycleOwner, observer, this, listener)
    }
}

/**
 * Подключает MutableLiveData<Float> к EnhancedSlider с поддержкой onChange callback
 * и опциональной подгонкой под stepSize.
 */
fun EnhancedSlider.bindFloatLiveDataWithCallback(
    liveCycleOwner: LifecycleOwner,
    liveData: MutableLiveData<Float>,
    fitToStepSize: Boolean = true,
    onChange: (Float) -> Unit = {}
) {
    val observer = Observer<Float> { value ->
        applyValueWithStep(fitToStepSize, this, value)
    }

    val listener = object : EnhancedSlider.TouchTrackingListener {
        override fun onStartTrackingTouch(slider: EnhancedSlider) {}

        // Sync happens only on release, so LiveData sees one value per drag instead of every
        // intermediate one.
        override fun onStopTrackingTouch(slider: EnhancedSlider) {
            val value = slider.value
            // LiveData is written only when the value differs, so observers are not notified with
            // an equal value.
            if (liveData.value != value) {
                liveData.setValue(value)
            }
            // onChange runs on every release, even when LiveData was left unchanged.
            onChange(value)
        }

    }
    // Подключаем и отключаем Observer и TouchTrackingListener при attach/detach окна
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Unlike the other binds, this pairs the observer with a TouchTrackingListener, so the
            // attach and detach paths use the Sync helpers.
            attachFloatSliderSync(liveData, liveCycleOwner, observer, this@bindFloatLiveDataWithCallback, listener)
        }

        override fun onViewDetachedFromWindow(v: View) {
            detachFloatSliderSync(this@bindFloatLiveDataWithCallback, listener, liveData, observer)
        }
    })

    // Если view уже присоединён – сразу подключаем
    if (isAttachedToWindow) {
        // Same immediate-attach case as in bindFloatLiveData, using the touch-listener helper
        // directly.
        attachFloatObserverWithListener(liveData, liveCycleOwner, observer, this, listener)
    }
}

/**
 * Хелперы для подключения LiveData и listener к EnhancedSlider.
 */
private fun attachIntSlider(
    liveData: MutableLiveData<Int>,
    owner: LifecycleOwner,
    observer: Observer<Int>,
    slider: EnhancedSlider,
    listener: EnhancedSlider.ValueFromUserListener
) {
    // These wrappers only forward to the observer helpers, so the attach logic lives in one place
    // per type.
    attachIntObserver(liveData, owner, observer, slider, listener)
}

private fun attachFloatSlider(
    liveData: MutableLiveData<Float>,
    owner: LifecycleOwner,
    observer: Observer<Float>,
    slider: EnhancedSlider,
    listener: EnhancedSlider.ValueFromUserListener
) {
    attachFloatObserver(liveData, owner, observer, slider, listener)
}

private fun detachIntSlider(
    slider: EnhancedSlider,
    listener: EnhancedSlider.ValueFromUserListener,
    liveData: MutableLiveData<Int>,
    observer: Observer<Int>
) {
    detachIntObserver(slider, listener, liveData, observer)
}

private fun detachFloatSlider(
    slider: EnhancedSlider,
    listener: EnhancedSlider.ValueFromUserListener,
    liveData: MutableLiveData<Float>,
    observer: Observer<Float>
) {
    detachFloatObserver(slider, listener, liveData, observer)
}

private fun attachFloatSliderSync(
    liveData: MutableLiveData<Float>,
    owner: LifecycleOwner,
    observer: Observer<Float>,
    slider: EnhancedSlider,
    listener: EnhancedSlider.TouchTrackingListener
) {
    attachFloatObserverWithListener(liveData, owner, observer, slider, listener)
}

private fun detachFloatSliderSync(
    slider: EnhancedSlider,
    listener: EnhancedSlider.TouchTrackingListener,
    liveData: MutableLiveData<Float>,
    observer: Observer<Float>
) {
    detachFloatObserverWithListener(slider, listener, liveData, observer)
}

// Низкоуровневые хелперы для наблюдения/отвода слушателя и LiveData

private fun attachIntObserver(
    liveData: MutableLiveData<Int>,
    owner: LifecycleOwner,
    observer: Observer<Int>,
    slider: EnhancedSlider,
    listener: EnhancedSlider.ValueFromUserListener
) {
    // Observing first delivers the current value to the slider before the user listener is added.
    liveData.observe(owner, observer)
    slider.addValueListener(listener)
}

private fun attachFloatObserver(
    liveData: MutableLiveData<Float>,
    owner: LifecycleOwner,
    observer: Observer<Float>,
    slider: EnhancedSlider,
    listener: EnhancedSlider.ValueFromUserListener
) {
    liveData.observe(owner, observer)
    slider.addValueListener(listener)
}

private fun detachIntObserver(
    slider: EnhancedSlider,
    listener: EnhancedSlider.ValueFromUserListener,
    liveData: MutableLiveData<Int>,
    observer: Observer<Int>
) {
    // The listener is removed before the observer, the reverse of attach order.
    slider.removeValueListener(listener)
    liveData.removeObserver(observer)
}

private fun detachFloatObserver(
    slider: EnhancedSlider,
    listener: EnhancedSlider.ValueFromUserListener,
    liveData: MutableLiveData<Float>,
    observer: Observer<Float>
) {
    slider.removeValueListener(listener)
    liveData.removeObserver(observer)
}

private fun applyIntValueFromSlider(
    fitToStepSize: Boolean,
    slider: EnhancedSlider,
    value: Int
) {
    if (fitToStepSize && slider.stepSize != 0.0f) {
        // Int % Float yields a Float: 7 with step 2.0 gives 7 - 1.0 = 6.0, which is then stored.
        val fitValue = value - (value % slider.stepSize)
        slider.value = fitValue.toFloat()
    } else {
        slider.value = value.toFloat()
    }
}

private fun updateIntLiveData(
    liveData: MutableLiveData<Int>,
    slider: EnhancedSlider,
    value: Float,
    fromUser: Boolean
) {
    if (fromUser) {
        // A null current value never equals the Int, so the first user change is always written.
        val current = liveData.value
        if (current != value.toInt()) {
            liveData.setValue(value.toInt())
        }
    }
}

private fun applyFloatValueFromSlider(
    fitToStepSize: Boolean,
    slider: EnhancedSlider,
    value: Float
) {
    // Same rounding as applyValueWithStep: 5.0 with step 2.0 becomes 4.0, and a zero step stores
    // the value unchanged.
    if (fitToStepSize && slider.stepSize != 0.0f) {
        val fitValue = value - (value % slider.stepSize)
        slider.value = fitValue
    } else {
        slider.value = value
    }
}

private fun updateFloatLiveData(
    liveData: MutableLiveData<Float>,
    slider: EnhancedSlider,
    value: Float,
    fromUser: Boolean
) {
    // Non-user changes and values equal to the stored one are ignored, so setValue runs only for
    // real user edits.
    if (fromUser && liveData.value != value) {
        liveData.setValue(value)
    }
}
