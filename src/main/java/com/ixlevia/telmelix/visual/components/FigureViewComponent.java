package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;
import com.ixlevia.telmelix.utils.RotationDetector;
import com.ixlevia.telmelix.utils.ShapeDrawer;
import history.HistoryListener;

/**
 * FigureViewComponent — класс, реализующий отображение и взаимодействие с отдельной фигурой
 * (линия, прямоугольник, эллипс, стрелка, звезда, треугольник или ромб) на экране.
 * Поддерживает масштабирование, вращение, перетаскивание, изменение размеров и отрисовку
 * с учетом дополнительных матриц трансформации.
 */
public class FigureViewComponent extends View implements RotationDetector.RotationListener {
    // ----------------------------
    // Перечисления
    // ----------------------------

    /**
     * Перечисление поддерживаемых типов фигур.
     * Метод isFillable() определяет, можно ли заполнять фигуру цветом.
     */
    public enum FigureType {
        LINE_HORIZONTAL, LINE_VERTICAL, LINE, RECTANGLE, CIRCLE,
        OVAL, THIN_ARROW, STAR, TRIANGLE, RHOMBUS;

        public boolean isFillable() {
            return this == FigureType.RECTANGLE
                    || this == FigureType.CIRCLE
                    || this == FigureType.OVAL
                    || this == FigureType.STAR
                    || this == FigureType.TRIANGLE
                    || this == FigureType.RHOMBUS;
        }
    }

    // ----------------------------
    // Константы
    // ----------------------------
    private static final float MIN_FIGURE_SIZE = 10f;
    /** Inner to outer radius of the five-pointed STAR figure. */
    public static final float STAR_INNER_RATIO = 0.4f;

    // ----------------------------
    // Поля
    // ----------------------------
    private final FigureType type; // Тип фигуры

    /**
     * Start and end are not ordered. For STAR only the horizontal extent sets the size.
     */
    private float startX, startY, endX, endY; // Координаты начала и конца фигуры

    // Настройки отображения
    private int handleSize; // Размер контрольных точек
    /**
     * glowSize is a multiplier applied to the line width for the blur radius and to 20 for the
     * extra stroke width.
     */
    private float glowSize; // Размер свечения фигуры
    private float cornerRadius; // Радиус скругления углов (для прямоугольников)

    // Флаги управления
    private boolean rotating, draggingStartPoint, draggingEndPoint, draggingEndY;
    /**
     * At most one resize or rotate flag is set per gesture, in handleTouchDown. resetTouchState
     * clears them on ACTION_UP.
     */
    private boolean draggingStartY, resizingFromEnd, resizingFromStart;
    /**
     * touchActive is set only when a down lands in this figure's handle area. canDrag enables
     * moving and is recomputed on each down.
     */
    private boolean touchActive, canDrag, drawControls, drawSideControls;

    // Координаты хендлеров
    private RectF topLeftHandle, topRightHandle, bottomLeftHandle, bottomRightHandle;
    /**
     * The side handles are used only when drawSideControls is on.
     */
    private RectF leftHandle, rightHandle, topHandle, bottomHandle;

    // Bounds
    private final RectF bounds = new RectF();
    /**
     * paddedBounds is bounds grown by handleSize, except for lines, where it is the strip
     * described in updateBounds.
     */
    private final RectF paddedBounds = new RectF();
    /**
     * rotatedBounds is paddedBounds mapped through additionalScaleMatrix.
     */
    private final RectF rotatedBounds = new RectF();

    // Матрицы
    private final Matrix transformMatrix = new Matrix();
    private final Matrix additionalScaleMatrix = new Matrix();
    /**
     * The inverse is used to map touch events into figure coordinates.
     */
    private final Matrix inverseAdditionalScaleMatrix = new Matrix();

    // Векторы для вращения
    private final float[] centerPoint = new float[2];
    /**
     * These are pivots in view coordinates for drawing the controls.
     */
    private final float[] cornerPoint = new float[2];

    // Углы поворота
    private float angle, lineAngle;
    /**
     * This holds the angle at the end of the previous gesture.
     */
    private float rotationStartAngle;
    // Сохранение предыдущей точки касания
    private float lastTouchX, lastTouchY;
    // Предыдущая длина диагонали фигуры
    private double previousLength = 0;

    // Наборы паинтов
    private Paint borderPaint, fillPaint, glowPaint;

    // Детекторы событий (масштабирование и вращение)
    private final ScaleGestureDetector scaleDetector;
    /**
     * angleBetweenLines is also used in updateBounds, so line figures need this detector before
     * their first updateBounds call.
     */
    private final RotationDetector rotationDetector;

    // Колбэки
    private HistoryListener historyListener;

    // Родительский слой
    protected FiguresLayout parentLayout;

    /**
     * Конструктор.
     * Создаёт новый объект фигуры с заданным типом.
     * Инициализирует кисти, детекторы касаний и устанавливает внутренние параметры.
     *
     * @param context Контекст приложения.
     * @param type    Тип фигуры (например, {@link FigureType#RECTANGLE} или {@link FigureType#CIRCLE}).
     */
    public FigureViewComponent(Context context, FigureType type) {
        super(context);
        this.type = type;                          // Сохраняем тип фигуры

        initPaints();                              // Инициализация кистей (обводка, заливка, свечение)
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // initPaints runs before this line and must not reach updateBounds.
        rotationDetector = new RotationDetector(this);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFigure(detector.getScaleFactor()); // Изменение масштаба фигуры
            // Returning true makes each factor relative to the previous event instead of
            // accumulating.
            return true;
        }
    }

    /**
     * Масштабирует фигуру относительно её центра, изменяя координаты фигуры
     * и пересчитывая контрольные точки.
     *
     * @param scale коэффициент масштабирования:
     *              &gt;1 — увеличение, &lt;1 — уменьшение.
     */
    private void scaleFigure(float scale) {
            // Уменьшение: проверка минимального размера
            if (scale < 1) {
                // The check uses the size before this step, so one step can end below the minimum.
                // Example: a diagonal of 11 at factor 0.5 becomes 5.5.
                if (Math.hypot(Math.abs(endX - startX), Math.abs(endY - startY)) < MIN_FIGURE_SIZE) {
                    return;
                }
            // Увеличение: проверка максимального размера
            } else if (scale > 1) {
                // The limit compares figure coordinates with the view size, before
                // additionalScaleMatrix is applied.
                if (Math.hypot(Math.abs(endX - startX), Math.abs(endY - startY)) > Math.max(getWidth(), getHeight())) {
                    return;
                }
            }
            transformMatrix.reset();
            // Масштабирование относительно центра фигуры
            if (type == FigureType.THIN_ARROW || type == FigureType.LINE || type == FigureType.LINE_HORIZONTAL || type == FigureType.LINE_VERTICAL) {
                // For lines, bounds holds the two ends, so its centre is the midpoint of the line.
                // paddedBounds for lines is the handle strip, whose centre is not the midpoint.
                transformMatrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
            } else {
                // For STAR, paddedBounds is square-based and its centre can differ from the centre
                // of bounds.
                transformMatrix.postScale(scale, scale, paddedBounds.centerX(), paddedBounds.centerY());
            }
            // Точки, задающие фигуру целиком
            float[] points = {startX, startY, endX, endY};
            // Применение масштабирования координат, задающих фигуру
            transformMatrix.mapPoints(points);
            startX = points[0];
            startY = points[1];
            endX = points[2];
            endY = points[3];
            // bounds is filled from start and end directly, so left may exceed right. Only centres
            // and widths taken from it are used.
            bounds.left = startX;
            bounds.top = startY;
            bounds.right = endX;
            bounds.bottom = endY;
            // Handles, lineAngle and the view-space pivots depend on the new ends.
            updateBounds();
            invalidate();
    }

    // ----------------------------
    // Обработка событий касания
    // ----------------------------

    /**
     * Выполняет выделение фигуры при её интерактивном редактировании.
     * <p>
     * Метод обрабатывает одиночное касание пользователем (точку) и при необходимости
     * устанавливает данную фигуру как активную в родительском слое.
     *
     * @param event событие касания {@link MotionEvent}, полученное от пользователя.
     * @return {@code true}, если фигура была выделена (установлена активной),
     * иначе {@code false}.
     */
    private boolean selectOnTouch(MotionEvent event) {
        // Проверяем, что это одиночное касание (точка)
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1 && touchActive) {
            // Если касание активно, помечаем фигуру как выбранную/редактируемую
            parentLayout.setActiveView(this);
            return true;
        } else return false;
    }

    /**
     * Переводит координаты точки, заданной в экранной системе координат,
     * в локальную систему координат фигуры с учётом её поворотов
     * (поворот фигуры и угол линии).
     *
     * @param x абсолютная координата точки по оси X (в пикселях).
     * @param y абсолютная координата точки по оси Y (в пикселях).
     * @return массив из двух элементов {@code float[2]},
     *     содержащий переведённые координаты:
     *     {@code [x', y']} в системе фигуры.
     */
    private float[] mapToLocal(float x, float y) {
        // Массив с координатами точки (экранные → локальные)
        float[] pts = {x, y};
        // Сбрасываем текущую матрицу трансформации
        transformMatrix.reset();
        // Учитываем текущий угол линии (если фигура является линией \/)
        if  ((startX > endX && startY < endY) || (startX < endX && startY > endY)) {
            // The pivot must match the one chosen in updateBounds and updateCornerPoint, or
            // touches will not line up with the line's handle strip.
            transformMatrix.postRotate(lineAngle, Math.min(startX, endX), Math.max(startY, endY));
        } else {
            transformMatrix.postRotate(lineAngle, Math.min(startX, endX), Math.min(startY, endY));
        }
        // Учитываем пользовательский поворот фигуры
        transformMatrix.postRotate(angle, bounds.centerX(), bounds.centerY());
        // Инвертируем матрицу — чтобы вернуть координаты из экранной системы в локальную
        transformMatrix.invert(transformMatrix);
        // Пересчитываем координаты точки
        transformMatrix.mapPoints(pts);
        // transformMatrix now holds the inverse. Every user resets it first, so it carries no
        // state between calls.
        return pts;
    }

    // ----------------------------
    // Интерфейсы и переопределения
    // ----------------------------

    /**
     * Вызывается при изменении угла вращения фигуры.
     * Обновляет внутреннее состояние угла поворота и сбрасывает
     * флаг перемещения, чтобы фигура поворачивалась корректно.
     *
     * @param detector объект {@link RotationDetector}, предоставляющий
     *                 информацию о смещении угла.
     * @return {@code true}, если поворот успешно обработан.
     */
    @Override
    public boolean onRotate(RotationDetector detector) {
        // Stops a two-finger rotation from also moving the figure on later single-pointer moves.
        canDrag = false;
        // The assignment updates angle, and the setter then stores the same value again.
        setRotateAngle(angle -= detector.getRotationDelta());
        invalidate();
        return true;
    }

    // ----------------------------
    // Методы для настройки фигуры
    // ----------------------------

    public void setCoordinates(float startX, float startY, float endX, float endY) {
        // bounds, paddedBounds and the handles are left as they were. They change only on
        // setBounds or updateBounds.
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * bounds takes end as its right and bottom even when end lies above or left of start.
     */
    public void setEndPoint(float endX, float endY) {
        this.endX = endX;
        this.endY = endY;
        bounds.right = endX;
        bounds.bottom = endY;
        updateBounds();
        invalidate();
    }

    /**
     * Handles and lineAngle are not recomputed here.
     */
    public void setStartPoint(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
        bounds.left = startX;
        bounds.top = startY;
        invalidate();
    }

    /**
     * Инициализация областей хендлеров и кистей для обводки, заливки и свечения фигуры.
     */
    private void initPaints() {
        // handleSize is a half-size: handle squares are 2*handleSize wide, and the box is padded
        // by handleSize.
        handleSize = BitmapUtils2.getHandleBitmap(getResources()).getWidth();

        topLeftHandle = new RectF();
        topRightHandle = new RectF();
        bottomLeftHandle = new RectF();
        bottomRightHandle = new RectF();
        leftHandle = new RectF();
        rightHandle = new RectF();
        topHandle = new RectF();
        bottomHandle = new RectF();

        // Кисть для основной обводки фигуры
        borderPaint = new Paint();
        // The glow width and blur are derived from this width.
        borderPaint.setStrokeWidth(10f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);

        // Кисть для заполнения
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        // Кисть для эффекта свечения
        glowPaint = new Paint();
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        // borderPaint must already exist because updateGlowFilter reads its width. Width 10 and
        // glow 1 give a glow stroke of 30 and a blur of 10.1.
        setGlowSize(1f);
    }

    /**
     * Перемещает фигуру на dx/dy.
     */
    private void moveBy(float dx, float dy) {
        startX = startX += dx;
        endX = endX += dx;
        startY = startY += dy;
        endY = endY += dy;
        bounds.left = startX;
        bounds.top = startY;
        bounds.right = endX;
        bounds.bottom = endY;
        updateBounds();
        invalidate();
    }

    /**
     * Изменяет размер фигуры при тащении хендлеров.
     */
    private void resizeByDrag(float dx, float dy) {
        // dx and dy are in the figure's unrotated frame. savedEnd receives the point opposite the
        // dragged handle, which must keep its screen position after the drag.
        float[] savedEnd = new float[2];
        // Изменение позиции одной из сторон фигуры
        if (draggingStartPoint) { // Перетаскивание левой стороны
            // Start and end are not ordered, so the left side is whichever of startX and endX is
            // smaller. The same holds for the other sides and for y.
            if (startX < endX) {
                startX += dx;
                savedEnd[0] = endX;
                savedEnd[1] = endY;
            } else {
                endX += dx;
                savedEnd[0] = startX;
                savedEnd[1] = startY;
            }
        } else if (draggingEndPoint) { // Перетаскивание правой стороны
            if (startX < endX) {
                endX += dx;
                savedEnd[0] = startX;
                savedEnd[1] = startY;
            } else {
                startX += dx;
                savedEnd[0] = endX;
                savedEnd[1] = endY;
            }
        } else if (draggingStartY) { // Перетаскивание верхней стороны
            if (startY < endY) {
                startY += dy;
                savedEnd[0] = endX;
                savedEnd[1] = endY;
            } else {
                endY += dy;
                savedEnd[0] = startX;
                savedEnd[1] = startY;
            }
        } else if (draggingEndY) { // Перетаскивание нижней стороны
            if (startY < endY) {
                endY += dy;
                savedEnd[0] = startX;
                savedEnd[1] = startY;
            } else {
                startY += dy;
                savedEnd[0] = endX;
                savedEnd[1] = endY;
            }
            // Изменение размеров фигуры (линии и остальные фигуры имеют
            // разную логику для изменения размеров)
        } else if (resizingFromEnd) {
            if (type == FigureType.THIN_ARROW || type == FigureType.LINE || type == FigureType.LINE_HORIZONTAL || type == FigureType.LINE_VERTICAL) {
                // A vertical line has startX equal to endX, so only the y of the dragged end
                // changes.
                if (startX == endX) { // Вертикальная линия
                    if (startY > endY) {
                        startY += dy;
                        savedEnd[0] = endX;
                        savedEnd[1] = endY;
                    } else {
                        endY += dy;
                        savedEnd[0] = startX;
                        savedEnd[1] = startY;
                    }
                } else if (startX > endX) {
                    startX += dx;
                    startY += dy;
                    // Only the new length is kept from the raw finger move. The direction is
                    // rebuilt from lineAngle as left by the last updateBounds, so the line cannot
                    // turn while resizing.
                    float movedLength = (float) Math.hypot(endX - startX, endY - startY);
                    // Сохраняем угол линии, меняя только её длину
                    startX = endX + (float) Math.sin(Math.toRadians(Math.abs(lineAngle))) * movedLength;
                    if (startY > endY) {
                        startY = endY + movedLength * Math.abs((float) Math.cos(Math.toRadians(Math.abs(lineAngle))));
                    } else {
                        startY = endY - movedLength * Math.abs((float) Math.cos(Math.toRadians(Math.abs(lineAngle))));
                    }
                    savedEnd[0] = endX;
                    savedEnd[1] = endY;
                } else {
                    endX += dx;
                    endY += dy;
                    float movedLength = (float) Math.hypot(endX - startX, endY - startY);
                    // Сохраняем угол линии, меняя только её длину
                    endX = startX + (float) Math.sin(Math.toRadians(Math.abs(lineAngle))) * movedLength;
                    if (endY > startY) {
                        endY = startY + movedLength * Math.abs((float) Math.cos(Math.toRadians(Math.abs(lineAngle))));
                    } else {
                        endY = startY - movedLength * Math.abs((float) Math.cos(Math.toRadians(Math.abs(lineAngle))));
                    }
                    savedEnd[0] = startX;
                    savedEnd[1] = startY;
                }
            } else {
                // Сохранение соотношения сторон фигуры
                if (startX < endX) {
                    // Both axes move by the same amount, min(dx, dy). With dx 8 and dy 3, width
                    // and height each change by 3.
                    endX += Math.min(dx, dy);
                } else {
                    startX += Math.min(dx, dy);
                }
                if (startY < endY) {
                    endY += Math.min(dx, dy);
                } else {
                    startY += Math.min(dx, dy);
                }
                // Опорная точка, которая должна остаться на месте
                savedEnd[0] = Math.min(startX, endX);
                // The top-left of the new box stays fixed while the bottom-right corner is
                // dragged.
                savedEnd[1] = Math.min(startY, endY);
            }
        } else if (resizingFromStart) {
            if (type == FigureType.THIN_ARROW || type == FigureType.LINE || type == FigureType.LINE_HORIZONTAL || type == FigureType.LINE_VERTICAL) {
                if (startX == endX) { // Вертикальная линия
                    if (startY > endY) {
                        endY += dy;
                        savedEnd[0] = startX;
                        savedEnd[1] = startY;
                    } else {
                        startY += dy;
                        savedEnd[0] = endX;
                        savedEnd[1] = endY;
                    }
                } else if (startX > endX) {
                    endX += dx;
                    endY += dy;
                    float movedLength = (float) Math.hypot(endX - startX, endY - startY);
                    // Сохраняем угол линии, меняя только её длину
                    endX = startX - (float) Math.sin(Math.toRadians(Math.abs(lineAngle))) * movedLength;
                    if (endY > startY) {
                        endY = startY + movedLength * Math.abs((float) Math.cos(Math.toRadians(Math.abs(lineAngle))));
                    } else {
                        endY = startY - movedLength * Math.abs((float) Math.cos(Math.toRadians(Math.abs(lineAngle))));
                    }
                    savedEnd[0] = startX;
                    savedEnd[1] = startY;
                } else {
                    startX += dx;
                    startY += dy;
                    float movedLength = (float) Math.hypot(endX - startX, endY - startY);
                    // Сохраняем угол линии, меняя только её длину
                    startX = endX - (float) Math.sin(Math.toRadians(Math.abs(lineAngle))) * movedLength;
                    if (startY > endY) {
                        startY = endY + movedLength * Math.abs((float) Math.cos(Math.toRadians(Math.abs(lineAngle))));
                    } else {
                        startY = endY - movedLength * Math.abs((float) Math.cos(Math.toRadians(Math.abs(lineAngle))));
                    }
                    savedEnd[0] = endX;
                    savedEnd[1] = endY;
                }
            } else {
                if (startX > endX) {
                    endX += Math.min(dx, dy);
                } else {
                    startX += Math.min(dx, dy);
                }
                if (startY > endY) {
                    endY += Math.min(dx, dy);
                } else {
                    startY += Math.min(dx, dy);
                }
                // Опорная точка, которая должна остаться на месте
                savedEnd[0] = Math.max(startX, endX);
                // The bottom-right of the new box stays fixed while the top-left corner is
                // dragged.
                savedEnd[1] = Math.max(startY, endY);
            }
        }
        // Изменение размеров фигуры c проверкой на минимальное значение
        double currentLength = Math.hypot(Math.abs(endX - startX), Math.abs(endY - startY));
        // scaleFactor only tells whether this step grew the figure. With previousLength still 0 it
        // is positive infinity, so the first step is always checked against the maximum.
        double scaleFactor = currentLength / previousLength;
        // bounds has not been updated yet in this method, so it still holds the previous ends.
        // Restoring from it undoes a step that would drop the diagonal below MIN_FIGURE_SIZE.
        if (Math.hypot(Math.abs(endX - startX), Math.abs(endY - startY)) < MIN_FIGURE_SIZE) {
            startX = bounds.left;
            endX = bounds.right;
            startY = bounds.top;
            endY = bounds.bottom;
            return;
        } else if (scaleFactor > 1) {
            // Проверка максимального размера после шага увеличения
            if (Math.hypot(Math.abs(endX - startX), Math.abs(endY - startY)) > Math.max(getWidth(), getHeight())) {
                startX = bounds.left;
                endX = bounds.right;
                startY = bounds.top;
                endY = bounds.bottom;
                return;
            }
        }
        // previousLength is updated only for accepted steps.
        previousLength = currentLength;
        // The figure is rotated by angle about the centre of bounds, so changing its size moves
        // that centre and would shift the edge that should stay put on screen. The fixed point is
        // rotated about the old centre and the new centre, and the whole figure is shifted by the
        // difference.
        float[] lastEnd = new float[2];
        lastEnd[0] = savedEnd[0];
        lastEnd[1] = savedEnd[1];
        // После изменения размеров/координат нужно сдвинуть/вернуть фигуру на свое место
        transformMatrix.reset();
        // Поворачиваем опорную точку относительно прежнего центра
        transformMatrix.postRotate(angle, bounds.centerX(), bounds.centerY());
        transformMatrix.mapPoints(savedEnd);
        // Обновление Rect фигуры с учетом изменений размеров
        bounds.set(startX, startY, endX, endY);
        // Поворачиваем опорную точку относительно нового центра
        transformMatrix.reset();
        transformMatrix.postRotate(angle, bounds.centerX(), bounds.centerY());
        transformMatrix.mapPoints(lastEnd);
        // Вычисляем разницу между итоговой позицией точки и предыдущей
        float differenceX = savedEnd[0] - lastEnd[0];
        float differenceY = savedEnd[1] - lastEnd[1];
        // Сдвигаем все точки на полученное значение
        startX += differenceX;
        endX += differenceX;
        startY += differenceY;
        endY += differenceY;
        bounds.set(startX, startY, endX, endY);
        updateBounds();
        invalidate();
    }


    private void handleTouchDown(MotionEvent event) {
        // Сохраняем координаты прикосновения
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        GridPainter.showGrid();
        float[] pts = mapToLocal(event.getX(), event.getY());
        // && binds tighter than ||, so the hit area is the box from topLeftHandle to
        // bottomRightHandle, which is paddedBounds grown by handleSize, plus the four side
        // handles.
        if (pts[0] > topLeftHandle.left && pts[1] > topLeftHandle.top
                && pts[0] < bottomRightHandle.right && pts[1] < bottomRightHandle.bottom
                || topHandle.contains(pts[0], pts[1])
                || bottomHandle.contains(pts[0], pts[1])
                || leftHandle.contains(pts[0], pts[1])
                || rightHandle.contains(pts[0], pts[1])) {
            canDrag = true;
            touchActive = true;
            // Corner handles are tested before side handles, so a corner wins where they overlap.
            // Top-left resizes from start, bottom-right from end, and the other two corners
            // rotate. All of these need a single pointer.
            if (topRightHandle.contains(pts[0], pts[1])
                    || bottomRightHandle.contains(pts[0], pts[1])
                    || topLeftHandle.contains(pts[0], pts[1])
                    || bottomLeftHandle.contains(pts[0], pts[1])) {
                if (topLeftHandle.contains(pts[0], pts[1])) {
                    resizingFromStart = event.getPointerCount() == 1;
                } else if (bottomRightHandle.contains(pts[0], pts[1])) {
                    resizingFromEnd = event.getPointerCount() == 1;
                } else {
                    rotating = event.getPointerCount() == 1;
                }
                // A corner gesture must not also move the figure.
                canDrag = false;
            } else if (drawSideControls && topHandle.contains(pts[0], pts[1])) {
                // Side handles act only when drawSideControls is on. Otherwise a touch there just
                // drags the figure.
                draggingStartY = true;
            } else if (drawSideControls && bottomHandle.contains(pts[0], pts[1])) {
                draggingEndY = true;
            } else if (drawSideControls  && leftHandle.contains(pts[0], pts[1])) {
                draggingStartPoint = true;
            } else if (drawSideControls && rightHandle.contains(pts[0], pts[1])) {
                draggingEndPoint = true;
            }
        } else {
            canDrag = false;
            return;
        }
        // При изменении размеров нам важны координаты до поворота,
        // поэтому приводим координаты к системе без поворота фигуры
        if (draggingStartPoint || draggingEndPoint || draggingEndY || draggingStartY || resizingFromStart || resizingFromEnd) {
            // Resize deltas are taken after undoing angle only, not lineAngle. handleTouchMove
            // must use the same transform so its deltas match this baseline.
            float[] localPts = new float[2];
            localPts[0] = event.getX();
            localPts[1] = event.getY();
            transformMatrix.reset();
            transformMatrix.postRotate(angle, paddedBounds.centerX(), paddedBounds.centerY());
            transformMatrix.invert(transformMatrix);
            transformMatrix.mapPoints(localPts);
            lastTouchX = localPts[0];
            lastTouchY = localPts[1];
            canDrag = false;
        }
    }

    private void handleTouchMove(MotionEvent event) {
        // Multi-pointer moves are left to the scale and rotation detectors.
        if (event.getPointerCount() == 1) {
            // Вращение фигуры с дополнительным сохранением значения угла.
            // Угол поворота учитывается при изменении размеров фигуры.
            if (rotating) {
                // Угол между заданными центром фигуры и точками
                float newAngle = rotationDetector.angleBetweenLines(
                        bounds.centerX(), // X центра фигуры
                        bounds.centerY(), // Y центра фигуры
                        lastTouchX, // X первого касания
                        lastTouchY, // Y первого касания
                        bounds.centerX(), // X центра фигуры
                        bounds.centerY(), // Y центра фигуры
                        event.getX(), // X текущего касания
                        event.getY()// Y текущего касания
                );
                // Угол отсчитывается от угла, сохранённого при завершении предыдущего жеста
                setRotateAngle(-(newAngle - rotationStartAngle));
                // lastTouchX and lastTouchY stay at the down point during rotation, so the angle
                // is absolute for the gesture and is offset by rotationStartAngle. setRotateAngle
                // does not redraw, so this call does.
                invalidate();
            } else if (draggingStartPoint || draggingEndPoint || draggingEndY || draggingStartY || resizingFromStart || resizingFromEnd) {
                float[] localPts = new float[2];
                localPts[0] = event.getX();
                localPts[1] = event.getY();
                transformMatrix.reset();
                transformMatrix.postRotate(angle, paddedBounds.centerX(), paddedBounds.centerY());
                transformMatrix.invert(transformMatrix);
                transformMatrix.mapPoints(localPts);
                // resizeByDrag changes paddedBounds, whose centre is the pivot of this transform.
                resizeByDrag(localPts[0] - lastTouchX, localPts[1] - lastTouchY);
                // После изменения размеров повторяем вычисления
                localPts[0] = event.getX();
                localPts[1] = event.getY();
                transformMatrix.reset();
                transformMatrix.postRotate(angle, paddedBounds.centerX(), paddedBounds.centerY());
                transformMatrix.invert(transformMatrix);
                transformMatrix.mapPoints(localPts);
                lastTouchX = localPts[0];
                lastTouchY = localPts[1];
            } else {
                // Перемещение фигуры
                if (canDrag) {
                    // The event is already in figure coordinates, so translation needs no rotation
                    // compensation.
                    moveBy(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
            }
        }
    }

    private void resetTouchState() {
        GridPainter.hideGrid();
        // This is kept so the next one-finger rotation continues from the current angle instead of
        // snapping back.
        rotationStartAngle = angle;
        rotating = false;
        resizingFromStart = false;
        resizingFromEnd = false;
        draggingStartPoint = false;
        draggingEndPoint = false;
        draggingStartY = false;
        draggingEndY = false;
        touchActive = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // transform mutates the event, so a copy is changed instead of the framework's event. The
        // copy is recycled at the end.
        MotionEvent scaledEvent = MotionEvent.obtain(event);
        // The inverse of additionalScaleMatrix brings touches into the same coordinates as
        // startX..endY and the handles.
        scaledEvent.transform(inverseAdditionalScaleMatrix);
        // getAction is compared unmasked, so a second finger's pointer-down and pointer-up events
        // reach only the detectors.
        switch (scaledEvent.getAction()) {
            case MotionEvent.ACTION_DOWN -> handleTouchDown(scaledEvent);
            case MotionEvent.ACTION_MOVE -> handleTouchMove(scaledEvent);
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> resetTouchState();
        }
        // This must run after handleTouchDown, which sets touchActive for this down. Only a true
        // result on ACTION_DOWN makes the view receive the rest of the gesture.
        boolean ok = selectOnTouch(scaledEvent);
        // Обработка масштабирования и вращения
        if (parentLayout.getActiveView() == this) {
            // The detectors are fed only while this view is active. This runs after selectOnTouch,
            // so the activating down already reaches them.
            scaleDetector.onTouchEvent(scaledEvent);
            rotationDetector.onTouchEvent(scaledEvent);
            // Сохранение истории изменений по завершению жеста
            if (historyListener != null && scaledEvent.getAction() == MotionEvent.ACTION_UP) {
                // History is recorded once per gesture, on the primary pointer's ACTION_UP.
                historyListener.onHistoryUpdate();
            }
        }
        scaledEvent.recycle();
        // parentLayout is dereferenced here and in onDraw, so it must be set before the first
        // touch or draw.
        return ok;
    }

    public void release() {
    }

    // ----------------------------
    // Геттеры/сеттеры для стиля
    // ----------------------------

    /**
     * Возвращает текущую прозрачность (alpha) кисти обводки.
     *
     * @return значение прозрачности в диапазоне 0–255.
     */
    public int getBorderAlpha() {
        return borderPaint.getAlpha();
    }

    /**
     * Возвращает текущий цвет кисти обводки.
     *
     * @return цвет обводки в формате ARGB.
     */
    public int getColor() {
        return borderPaint.getColor();
    }

    /**
     * Возвращает текущую прозрачность заливки фигуры.
     *
     * @return значение прозрачности в диапазоне 0–255.
     */
    public int getFillAlpha() {
        return fillPaint.getAlpha();
    }

    /**
     * Возвращает текущий цвет заливки фигуры.
     *
     * @return цвет заливки в формате ARGB.
     */
    public int getFillColor() {
        return fillPaint.getColor();
    }

    /**
     * Возвращает прозрачность эффекта свечения/обводки фигуры.
     *
     * @return значение прозрачности в диапазоне 0–255.
     */
    public int getGlowAlpha() {
        return glowPaint.getAlpha();
    }

    /**
     * Возвращает цвет эффекта свечения/обводки фигуры.
     *
     * @return цвет свечения в формате ARGB.
     */
    public int getGlowColor() {
        return glowPaint.getColor();
    }

    /**
     * Возвращает толщину линии обводки фигуры.
     *
     * @return ширина линии в пикселях.
     */
    public float getLineWidth() {
        return borderPaint.getStrokeWidth();
    }

    /**
     * Устанавливает прозрачность обводки фигуры.
     *
     * @param alpha значение прозрачности от 0 (полностью прозрачный) до 255 (полностью непрозрачный).
     */
    public void setBorderAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
    }

    /**
     * Устанавливает границы фигуры.
     * После установки границ фигура перерисовывается и обновляются её контрольные точки.
     *
     * @param newBounds новый прямоугольник, задающий границы фигуры.
     */
    public void setBounds(RectF newBounds) {
        // Копируем переданные границы в локальный прямоугольник
        bounds.set(newBounds);
        // Обновляем контрольные точки и дополнительные области фигуры
        updateBounds();
        // Запрашиваем перерисовку
        invalidate();
    }

    /**
     * Устанавливает цвет обводки фигуры.
     *
     * @param color цвет обводки в формате ARGB.
     */
    public void setColor(int color) {
        borderPaint.setColor(color);
    }

    /**
     * Устанавливает прозрачность заливки фигуры.
     *
     * @param alpha значение прозрачности от 0 (полностью прозрачный) до 255 (полностью непрозрачный).
     */
    public void setFillAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    /**
     * Устанавливает цвет заливки фигуры.
     *
     * @param color цвет заливки в формате ARGB.
     */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * Устанавливает прозрачность эффекта свечения/обводки фигуры.
     *
     * @param alpha значение прозрачности от 0 (полностью прозрачный) до 255 (полностью непрозрачный).
     */
    public void setGlowAlpha(int alpha) {
        glowPaint.setAlpha(alpha);
    }

    /**
     * Устанавливает цвет эффекта свечения/обводки фигуры.
     *
     * @param color цвет свечения в формате ARGB.
     */
    public void setGlowColor(int color) {
        glowPaint.setColor(color);
    }


    // ----------------------------
    // Геттеры/сеттеры для параметров фигуры
    // ----------------------------

    /**
     * Устанавливает текущий угол вращения фигуры.
     *
     * @param angle угол поворота в градусах.
     */
    private void setRotateAngle(float angle) {
        // This does not redraw. Callers invalidate.
        this.angle = angle;
    }

    /**
     * @return текущий угол поворота фигуры в градусах.
     */
    public float getAngle() {
        return angle;
    }

    /**
     * @return радиус скругления углов фигуры.
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * @return координата конечной точки X в исходной системе координат.
     */
    public float getEndX() {
        return endX;
    }

    /**
     * @return координата конечной точки Y в исходной системе координат.
     */
    public float getEndY() {
        return endY;
    }

    /**
     * @return размер эффекта свечения фигуры.
     */
    public float getGlowSize() {
        return glowSize;
    }

    /**
     * @return координата начальной точки X в исходной системе координат.
     */
    public float getStartX() {
        return startX;
    }

    /**
     * @return координата начальной точки Y в исходной системе координат.
     */
    public float getStartY() {
        return startY;
    }

    /**
     * @return тип текущей фигуры (линия, стрелка, прямоугольник и т.д.).
     */
    public FigureType getType() {
        return type;
    }

    /**
     * Устанавливает угол поворота фигуры.
     *
     * @param angle угол поворота в градусах.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Устанавливает радиус скругления углов фигуры.
     *
     * @param cornerRadius радиус скругления в пикселях.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Устанавливает толщину линии обводки фигуры.
     * После изменения ширины также обновляются параметры свечения.
     *
     * @param width ширина линии в пикселях.
     */
    public void setLineWidth(float width) {
        borderPaint.setStrokeWidth(width);
        // The glow width and blur depend on the line width.
        updateGlowFilter(); // Пересчитать фильтр свечения
    }

    /**
     * Устанавливает размер эффекта свечения фигуры.
     * После изменения размера обновляется фильтр.
     *
     * @param glowSize коэффициент/значение размера свечения.
     */
    public void setGlowSize(float glowSize) {
        this.glowSize = glowSize;
        updateGlowFilter(); // Пересчитать фильтр свечения
    }

    /**
     * Включает или выключает отображение управляющих элементов фигуры.
     *
     * @param drawControls {@code true} — отображать контрольные точки,
     *                     {@code false} — скрыть.
     */
    public void setDrawControls(boolean drawControls) {
        this.drawControls = drawControls;
    }

    /**
     * Включает или выключает отображение боковых управляющих элементов.
     *
     * @param drawSideControls {@code true} — отображать боковые контролы,
     *                         {@code false} — скрыть.
     */
    public void setDrawSideControls(boolean drawSideControls) {
        this.drawSideControls = drawSideControls;
    }

    /**
     * Возвращает, включён ли режим отображения боковых управляющих элементов.
     *
     * @return {@code true}, если боковые контролы отображаются,
     * {@code false} — если скрыты.
     */
    public boolean isDrawSideControls() {
        return drawSideControls;
    }

    /**
     * Устанавливает родительский слой фигур, к которому принадлежит объект.
     *
     * @param parentLayout слой, содержащий данную фигуру.
     */
    public void setParentLayout(FiguresLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * Устанавливает дополнительную матрицу масштабирования.
     * После установки обновляются координаты центра и угла.
     *
     * @param matrix матрица трансформации.
     */
    public void setAdditionalScaleMatrix(Matrix matrix) {
        // paddedBounds must already be current, since only the view-space copies are rebuilt here.
        additionalScaleMatrix.set(matrix);
        // Сохранение обратной матрицы
        // для пересчёта координат событий касания
        additionalScaleMatrix.invert(inverseAdditionalScaleMatrix);
        // Вычисляем границы с учетом области, отведенной под хендлеры
        additionalScaleMatrix.mapRect(rotatedBounds, paddedBounds);
        updateCenterPoint();
        updateCornerPoint();
    }

    /**
     * Устанавливает историю действий для фигуры.
     *
     * @param historyListener интерфейс обратного вызова для записи изменений.
     */
    public void setHistoryUpdateListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    /**
     * Обновляет границы фигуры, а для линий — также угол линии.
     * Для каждого типа фигуры применяется своя логика расчёта границ.
     * Также пересчитываются и обновляются области контрольных точек.
     */
    public void updateBounds() {
        switch (type) {
            case LINE, LINE_HORIZONTAL, THIN_ARROW, LINE_VERTICAL -> {
                // For lines, paddedBounds is not the bounding box. It is a vertical strip
                // 2*handleSize wide and as long as the line, starting at the pivot end. Rotating
                // it by lineAngle about that pivot lays it along the line.
                if  ((startX > endX && startY < endY) || (startX < endX && startY > endY)) {
                    // Угол между /
                    lineAngle = - rotationDetector.angleBetweenLines(0, 0, 0, 100, Math.min(startX, endX), Math.max(startY, endY),  Math.max(startX, endX), Math.min(startY, endY));
                    // Rising line: the pivot is the lower-left end. lineAngle is the negated angle
                    // from a vertical reference to the line.
                    paddedBounds.left = Math.min(startX, endX) - handleSize;
                    paddedBounds.right = Math.min(startX, endX) + handleSize;
                    // Учитывание, что начало фигуры может быть не первой точкой
                    paddedBounds.top = Math.max(startY, endY) - handleSize;
                    // The strip length is the line length. Example: ends (0,30) and (40,0) with
                    // handleSize 10 give pivot (0,30), length 50 and a strip from -10 to 10 by 20
                    // to 90.
                    paddedBounds.bottom = Math.max(startY, endY) + (float) Math.hypot(Math.abs(endX - startX), Math.abs(endY - startY)) + handleSize;
                } else {
                    // Угол между \
                    lineAngle = - rotationDetector.angleBetweenLines(0, 0, 0, 100, Math.min(startX, endX), Math.min(startY, endY),  Math.max(startX, endX), Math.max(startY, endY));
                    paddedBounds.left = Math.min(startX, endX) - handleSize;
                    paddedBounds.right = Math.min(startX, endX) + handleSize;
                    // Учитывание, что начало фигуры может быть не первой точкой
                    paddedBounds.top = Math.min(startY, endY) - handleSize;
                    // Falling or axis-aligned line: the pivot is the upper-left end. Example: ends
                    // (0,0) and (30,40) with handleSize 10 give a strip from -10 to 10 by -10 to
                    // 60.
                    paddedBounds.bottom = Math.min(startY, endY) + (float) Math.hypot(Math.abs(endX - startX), Math.abs(endY - startY)) + handleSize;
                }
            }
            case OVAL, CIRCLE, TRIANGLE, RHOMBUS, RECTANGLE -> {
                // The box is the ordered start/end box grown by handleSize on each side. CIRCLE is
                // not forced to be square.
                paddedBounds.left = Math.min(startX, endX) - handleSize;
                paddedBounds.right = Math.max(startX, endX) + handleSize;
                paddedBounds.top = Math.min(startY, endY) - handleSize;
                paddedBounds.bottom = Math.max(startY, endY) + handleSize;
            }
            case STAR -> {
                // Звезда вписывается в квадрат со стороной h
                float h = Math.abs(endX - startX); // длина стороны квадрата

                paddedBounds.left = Math.min(startX, endX) - handleSize;
                paddedBounds.right = Math.max(startX, endX) + handleSize;
                paddedBounds.top = Math.min(startY, endY) - handleSize;
                // The star's height is taken from its width, so endY does not affect the box.
                // Example: start (0,0), end (40,90) give a bottom at 40 + handleSize.
                paddedBounds.bottom = Math.min(startY, endY) + h + handleSize;
            }
        }
        // Each corner handle is a square 2*handleSize wide, centred on a corner of paddedBounds.
        topLeftHandle.left = paddedBounds.left - handleSize;
        topLeftHandle.right = paddedBounds.left + handleSize;
        topLeftHandle.top = paddedBounds.top - handleSize;
        topLeftHandle.bottom = paddedBounds.top + handleSize;
        topRightHandle.left = paddedBounds.right - handleSize;
        topRightHandle.right = paddedBounds.right + handleSize;
        topRightHandle.top = paddedBounds.top - handleSize;
        topRightHandle.bottom = paddedBounds.top + handleSize;
        bottomLeftHandle.left = paddedBounds.left - handleSize;
        bottomLeftHandle.right = paddedBounds.left + handleSize;
        bottomLeftHandle.top = paddedBounds.bottom - handleSize;
        bottomLeftHandle.bottom = paddedBounds.bottom + handleSize;
        bottomRightHandle.left = paddedBounds.right - handleSize;
        bottomRightHandle.right = paddedBounds.right + handleSize;
        bottomRightHandle.top = paddedBounds.bottom - handleSize;
        bottomRightHandle.bottom = paddedBounds.bottom + handleSize;
        // Обновляем контрольные точки
        float dx = paddedBounds.width() / 6;
        // Side handles span a third of the side, capped at 2*handleSize. Example: width 60 gives
        // half-length 10. With handleSize 12, width 120 gives 20, which is capped to 12.
        float dy = paddedBounds.height() / 6;
        if (dx > handleSize) dx = handleSize;
        if (dy > handleSize) dy = handleSize;
        leftHandle.set(paddedBounds.left - handleSize, paddedBounds.centerY() - dy,
                paddedBounds.left + handleSize, paddedBounds.centerY() + dy);
        rightHandle.set(paddedBounds.right - handleSize, paddedBounds.centerY() - dy,
                paddedBounds.right + handleSize, paddedBounds.centerY() + dy);
        topHandle.set(paddedBounds.centerX() - dx, paddedBounds.top - handleSize,
                paddedBounds.centerX() + dx, paddedBounds.top + handleSize);
        bottomHandle.set(paddedBounds.centerX() - dx, paddedBounds.bottom - handleSize,
                paddedBounds.centerX() + dx, paddedBounds.bottom + handleSize);
        // Вычисляем границы с учетом области, отведенной под хендлеры
        additionalScaleMatrix.mapRect(rotatedBounds, paddedBounds);
        // rotatedBounds, centerPoint and cornerPoint are in view coordinates. onDraw uses them for
        // the controls outside the additionalScaleMatrix transform.
        updateCenterPoint();
        updateCornerPoint();
    }


    // ----------------------------
    // Внутренние вспомогательные методы
    // ----------------------------

    /**
     * Обновляет фильтр размытия для создания эффекта свечения/обводки фигуры.
     * <p>
     * Увеличивает толщину линии и применяет BlurMaskFilter с учётом текущего glowSize.
     */
    private void updateGlowFilter() {
        // The glow stroke is the line width plus 20 per unit of glowSize. Example: width 10 and
        // glowSize 2 give 50.
        glowPaint.setStrokeWidth(getLineWidth() + glowSize * 20);
        // The extra 0.1 keeps the blur radius above zero when glowSize or the width is 0.
        BlurMaskFilter filter = new BlurMaskFilter(glowSize * getLineWidth() + 0.1f, BlurMaskFilter.Blur.NORMAL);
        glowPaint.setMaskFilter(filter);
    }

    /**
     * Обновляет координаты центра фигуры с учётом текущей матрицы трансформации.
     * <p>
     * Вычисляет центр границ фигуры и отображает его через additionalScaleMatrix.
     */
    private void updateCenterPoint() {
        centerPoint[0] = bounds.centerX();
        centerPoint[1] = bounds.centerY();
        // bounds may be unordered, but its centre is still the midpoint of the two ends.
        additionalScaleMatrix.mapPoints(centerPoint);
    }

    /**
     * Обновляет координаты угловой точки фигуры с учётом дополнительной трансформации.
     * <p>
     * Для фигур с определённой ориентацией вычисляется минимум и максимум по осям X и Y.
     */
    private void updateCornerPoint() {
        // The corner is the same pivot as in updateBounds. For non-line types lineAngle stays 0,
        // because only the line branch of updateBounds writes it, so rotating about this corner
        // changes nothing for them.
        if ((startX > endX && startY < endY) || (startX < endX && startY > endY)) {
            cornerPoint[0] = Math.min(startX, endX);
            cornerPoint[1] = Math.max(startY, endY);
        } else {
            cornerPoint[0] = Math.min(startX, endX);
            cornerPoint[1] = Math.min(startY, endY);
        }
        additionalScaleMatrix.mapPoints(cornerPoint);
    }

    // ----------------------------
    // Отрисовка
    // ----------------------------

    /**
     * Отрисовывает фигуру на Canvas.
     * <p>
     * Поддерживает отрисовку линий, ромбов, треугольников,
     * прямоугольников, ovals и звёзд, а также рисует управляющие элементы.
     *
     * @param canvas Холст для рисования.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The figure is drawn in figure coordinates, rotated by angle about the centre of bounds.
        // The controls are drawn afterwards in view coordinates.
        canvas.save();

            // Применяем дополнительную матрицу трансформации (масштабирование/смещение)
            canvas.concat(additionalScaleMatrix);
            // Применяем пользовательский поворот фигуры
            canvas.rotate(angle, bounds.centerX(), bounds.centerY());

            // Отрисовка в зависимости от типа фигуры
            switch (type) {
                // Lines are drawn with glow and then border, and fillPaint is not used.
                case LINE, LINE_HORIZONTAL, LINE_VERTICAL -> {
                    // Рисуем свечение, затем обводку линии
                    canvas.drawLine(startX, startY, endX, endY, glowPaint);
                    canvas.drawLine(startX, startY, endX, endY, borderPaint);
                }
                case THIN_ARROW -> {
                    ShapeDrawer.drawArrowRight(canvas, glowPaint, startX, startY, endX, endY);
                    ShapeDrawer.drawArrowRight(canvas, borderPaint, startX, startY, endX, endY);
                }
                case RHOMBUS -> {
                    // Рисуем ромб: заливка → свечение → обводка
                    ShapeDrawer.drawRhombus(canvas, fillPaint, startX, startY, endX - startX, endY - startY);
                    // Drawing order is fill, then glow, then border, so the border stays on top.
                    ShapeDrawer.drawRhombus(canvas, glowPaint, startX, startY, endX - startX, endY - startY);
                    ShapeDrawer.drawRhombus(canvas, borderPaint, startX, startY, endX - startX, endY - startY);
                }
                case TRIANGLE -> {
                    // Рисуем треугольник: заливка → свечение → обводка
                    ShapeDrawer.drawTriangleDown(canvas, fillPaint, startX, startY, endX - startX, endY - startY);
                    ShapeDrawer.drawTriangleDown(canvas, glowPaint, startX, startY, endX - startX, endY - startY);
                    ShapeDrawer.drawTriangleDown(canvas, borderPaint, startX, startY, endX - startX, endY - startY);
                }
                case CIRCLE, OVAL -> {
                    // Рисуем эллипс или круг: заливка → свечение → обводка
                    canvas.drawOval(bounds, fillPaint);
                    canvas.drawOval(bounds, glowPaint);
                    canvas.drawOval(bounds, borderPaint);
                }
                case RECTANGLE -> {
                    // Рисуем прямоугольник с закруглёнными углами: заливка → свечение → обводка
                    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
                    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, glowPaint);
                    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
                }
                case STAR -> {
                    // The star's size comes from the horizontal extent only and is negative when
                    // end lies left of start.
                    ShapeDrawer.drawStar(canvas, fillPaint, startX, startY, endX - startX, (endX - startX) * STAR_INNER_RATIO, 5);
                    ShapeDrawer.drawStar(canvas, glowPaint, startX, startY, endX - startX, (endX - startX) * STAR_INNER_RATIO, 5);
                    ShapeDrawer.drawStar(canvas, borderPaint, startX, startY, endX - startX, (endX - startX) * STAR_INNER_RATIO, 5);
                }
            }

        canvas.restore();

        // Если фигура активна и отображение контролов включено, рисуем границы и хендлеры
        if (parentLayout.getActiveView() == this && drawControls) {
            // rotatedBounds and both pivots are already in view coordinates, so
            // additionalScaleMatrix is not applied here.
            canvas.save();

                // The controls are rotated by angle about the mapped centre, then by lineAngle
                // about the mapped corner.
                canvas.rotate(angle, centerPoint[0], centerPoint[1]);
                canvas.rotate(lineAngle, cornerPoint[0], cornerPoint[1]);

                // Рисуем границы фигуры с учётом поворота
                PictureBorderRenderer.drawBorder(canvas, rotatedBounds);
                PictureBorderRenderer.drawCorners(canvas, rotatedBounds);

                // Рисуем дополнительные элементы управления, если включено
                if (drawSideControls) PictureBorderRenderer.drawRoundHandles(canvas, rotatedBounds);

            canvas.restore();
        }
    }
}
