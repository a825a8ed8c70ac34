CREATE TABLE IF NOT EXISTS logs (
    id            bigint PRIMARY KEY,
    action_date   timestamp(6),
    action_type   varchar(16),
    resource_type text,
    resource_id   text,
    detail_before text,
    detail_after  text,
    detail_diff   text,
    user_id       text
);
