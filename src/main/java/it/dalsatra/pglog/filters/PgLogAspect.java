package it.dalsatra.pglog.filters;

import it.dalsatra.pglog.models.LogAction;
import it.dalsatra.pglog.services.PgLogService;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Aspetto AOP per l'intercettazione delle operazioni sottoposte a log.
 * Questa classe intercetta l'esecuzione dei metodi annotati con @LogAction.
 */
@Aspect
@Component
public class PgLogAspect {

    @Autowired
    private PgLogService pgLogService;

    /**
     * Intercetta i metodi annotati con {@code @LogAction(actionType = ActionType...)}.
     * Il ProceedingJoinPoint (pjp) permette di eseguire il metodo target e di catturare il suo output.
     *
     */

    @Around("@annotation(la)")
    public Object action(ProceedingJoinPoint pjp, LogAction la) throws Throwable {
        Object result = null;
        Long resourceId = null;

        try {
            // The target runs first. A log is written only after it returns normally, and an
            // exception from the target propagates with no log written.
            result = pjp.proceed();
            // A void method or one that returns null produces no log, whatever its action type.
            if (result == null) {
                return result;
            }
            resourceId = extractResourceId(result);

            // If saving the log fails, the caller gets the exception even though the target method
            // has already run.
            pgLogService.saveFinalLog(la.actionType(), result, resourceId);

            return result;

        } catch (Exception e) {
            System.err.println("ERRORE NEL SALVATAGGIO DEL LOG O BUSINESS");
            // The exception is rethrown unchanged, and Errors bypass this catch entirely.
            throw e;
        }
    }

    /**
     * Metodo helper per estrarre l'ID dalla risorsa (entity).
     * Richiede che l'entity abbia un metodo 'getId'
     */
    private Long extractResourceId(Object entity) {
        if (entity == null) return null;
        try {
            // getMethod finds only a public getId, declared or inherited.
            Method getIdMethod = entity.getClass().getMethod("getId");
            Object idValue = getIdMethod.invoke(entity);

            // Converte l'ID a Long per la coerenza, se possibile
            if (idValue instanceof Long) return (Long) idValue;
            // Any other id type, such as String or UUID, yields null, which the service stores as
            // "-1".
            if (idValue instanceof Integer) return ((Integer) idValue).longValue();

            return null;
        } catch (Exception e) {
            System.out.println("ID NON PRESENTE");
            return null;
        }
    }
}
